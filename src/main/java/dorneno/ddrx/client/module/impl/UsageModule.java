/*
 * Samples heap use and process CPU load on a background thread at most once a second, and draws
 * them with the GPU sampler's label as overlay lines. tick schedules the sample, and the worker
 * writes two volatile strings that measure and render read on their own thread. Each line can be
 * switched off in the settings.
 */
package dorneno.ddrx.client.module.impl;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.GpuUsageSampler;
import dorneno.ddrx.client.render.OverlayText;

public final class UsageModule extends OverlayModule {

    /**
     * Written by the worker and read while rendering; volatile makes each new string visible
     * across threads.
     */
    private volatile String memory = "Memory --";
    private volatile String cpu = "CPU --";
    private long nextSample;
    /**
     * Set while a sample job is queued or running, so at most one is pending.
     */
    private final AtomicBoolean sampling = new AtomicBoolean();
    /**
     * A single thread at minimum priority; as a daemon it does not keep the JVM alive.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DorneNo usage metrics");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    public UsageModule() {
        super("usage");
    }

    @Override
    public Component displayName() {
        return Component.literal("Usage");
    }

    @Override
    public Component description() {
        return Component.literal("Minecraft heap and process CPU. Optional NVIDIA driver utilization counter; other GPUs report unavailable.");
    }

    @Override
    public void tick() {
        if (!config().enabled || System.nanoTime() < nextSample) return;
        // Deadline one second ahead. The GPU sample below keeps this rate even while a previous
        // CPU job is still running.
        nextSample = System.nanoTime() + 1_000_000_000L;
        if (config().extraBoolean("gpu", true)) GpuUsageSampler.sample();
        if (!sampling.compareAndSet(false, true)) return;
        WORKER.execute(() -> {
            try {
                Runtime r = Runtime.getRuntime();
                // Bytes in use within the currently committed heap. Dividing by 1_048_576 gives
                // whole MiB, e.g. 536,870,912 bytes shows as 512.
                long used = r.totalMemory() - r.freeMemory();
                memory = "Memory %d / %d MB".formatted(used / 1_048_576, r.maxMemory() / 1_048_576);
                OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
                // getProcessCpuLoad is a 0 to 1 fraction and negative when unavailable. The -1
                // also covers JVMs without the extended bean, and both cases show as CPU --. A
                // load of 0.256 formats as CPU 26%, and Locale.ROOT keeps the digits
                // locale-independent.
                double load = os instanceof com.sun.management.OperatingSystemMXBean ext
                        ? ext.getProcessCpuLoad() : -1.0;
                cpu = load < 0 ? "CPU --" : String.format(Locale.ROOT, "CPU %.0f%%", load * 100.0);
            } catch (RuntimeException | LinkageError ignored) {
            } finally {
                sampling.set(false);
            }
        });
    }

    private List<String> lines(ModuleConfig c) {
        var lines = new ArrayList<String>();
        if (c.extraBoolean("memory", true)) lines.add(memory);
        if (c.extraBoolean("cpu", true)) lines.add(cpu);
        if (c.extraBoolean("gpu", true)) lines.add(GpuUsageSampler.label());
        return lines;
    }

    @Override
    public ModuleSize measure(Font f, ModuleConfig c) {
        List<String> l = lines(c);
        // Each line is 11 px tall, matching the render step: three lines give 33 px, and with
        // every line off the size is 0 by 0.
        return new ModuleSize(l.stream().mapToInt(f::width).max().orElse(0), l.size() * 11);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font f, int x, int y, ModuleConfig c) {
        for (String line : lines(c)) {
            OverlayText.draw(g, f, line, x, y, 0xFFE0EAF4, c);
            y += 11;
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
        ModuleSettings.toggle(h, c, "memory", "Memory", true);
        ModuleSettings.toggle(h, c, "cpu", "CPU", true);
        ModuleSettings.toggle(h, c, "gpu", "GPU", true);
    }
}
