/*
 * Reports the first NVIDIA GPU's utilization as a HUD label without blocking the caller. sample
 * queues at most one NVML query at a time on a single daemon thread, which loads and initialises
 * the library on first use, then stores the label and time of the reading. label reads those
 * volatile fields and reports a reading older than five seconds as stale. Any failure marks the
 * sampler unavailable, after which sample returns at once and the label keeps its unavailable
 * text.
 */
package dorneno.ddrx.client.render;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.util.Mth;

/** Nonblocking NVML-based GPU utilization sampler shown in the HUD. */
public final class GpuUsageSampler {
    public interface Nvml extends Library {
        int nvmlInit_v2();
        int nvmlDeviceGetHandleByIndex_v2(int index, PointerByReference device);
        int nvmlDeviceGetUtilizationRates(Pointer device, Utilization utilization);
    }

    @Structure.FieldOrder({"gpu", "memory"})
    public static class Utilization extends Structure {
        public int gpu;
        public int memory;
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DorneNo GPU metrics");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicBoolean busy = new AtomicBoolean();
    private static volatile String label = "GPU --";
    private static volatile long sampledAt;
    /**
     * Only read and written inside the worker task, which runs on the one worker thread.
     */
    private static Nvml nvml;
    private static Pointer device;
    private static volatile boolean unavailable;

    private GpuUsageSampler() {
    }

    public static String label() {
        return !unavailable && sampledAt != 0L && System.nanoTime() - sampledAt > 5_000_000_000L
                ? "GPU -- (stale)" : label;
    }

    public static void sample() {
        // compareAndSet stops a second task being queued while one is pending; the finally block
        // clears it even when the query fails.
        if (unavailable || !busy.compareAndSet(false, true)) {
            return;
        }
        WORKER.execute(() -> {
            try {
                if (nvml == null) {
                    nvml = Native.load(System.getProperty("os.name", "").toLowerCase(Locale.ROOT)
                            .contains("win") ? "nvml" : "nvidia-ml", Nvml.class);
                    if (nvml.nvmlInit_v2() != 0) {
                        throw new IllegalStateException("NVML initialization unavailable");
                    }
                    PointerByReference ref = new PointerByReference();
                    if (nvml.nvmlDeviceGetHandleByIndex_v2(0, ref) != 0) {
                        throw new IllegalStateException("NVIDIA counter unavailable");
                    }
                    device = ref.getValue();
                }
                Utilization utilization = new Utilization();
                if (nvml.nvmlDeviceGetUtilizationRates(device, utilization) != 0) {
                    throw new IllegalStateException("GPU counter unsupported");
                }
                label = "GPU (NVIDIA) " + Mth.clamp(utilization.gpu, 0, 100) + "%";
                sampledAt = System.nanoTime();
            } catch (RuntimeException | LinkageError e) {
                unavailable = true;
                label = "GPU -- (unavailable)";
            } finally {
                busy.set(false);
            }
        });
    }
}
