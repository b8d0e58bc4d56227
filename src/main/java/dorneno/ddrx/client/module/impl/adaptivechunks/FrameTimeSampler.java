/*
 * Records the time between successive recordFrame calls into a fixed ring buffer, tagging each
 * with wall-clock time. On snapshot it turns the samples from a recent window into average FPS, 1%
 * low FPS and a stutter ratio. Sampling does nothing until setEnabled(true). Disabling, reset and
 * markGap each clear the baseline, so the next frame only restarts timing. Intervals under 0.4 ms
 * or over 400 ms are dropped.
 */
package dorneno.ddrx.client.module.impl.adaptivechunks;

import java.util.Arrays;

public final class FrameTimeSampler {
    /**
     * Must stay a power of two, because indices wrap with a bitmask.
     */
    private static final int CAPACITY = 4096;
    private static final long MIN_NS = 400_000L;
    private static final long MAX_NS = 400_000_000L;
    private static final long WINDOW_MS = 20_000L;

    private static final long[] FRAME_NS = new long[CAPACITY];
    private static final long[] AT_MS = new long[CAPACITY];
    private static volatile boolean enabled;
    private static long lastNano;
    private static int head;
    private static int size;

    private FrameTimeSampler() {
    }

    public static void setEnabled(boolean value) {
        if (enabled == value) {
            return;
        }
        enabled = value;
        if (!value) {
            reset();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void reset() {
        lastNano = 0L;
        head = 0;
        size = 0;
    }

    public static void markGap() {
        lastNano = 0L;
    }

    public static void recordFrame() {
        if (!enabled) {
            return;
        }
        long now = System.nanoTime();
        long prev = lastNano;
        lastNano = now;
        if (prev == 0L) {
            return;
        }
        long dt = now - prev;
        if (dt < MIN_NS || dt > MAX_NS) {
            return;
        }
        FRAME_NS[head] = dt;
        AT_MS[head] = System.currentTimeMillis();
        // Once the buffer is full, head points at the oldest sample, which the next frame
        // overwrites.
        head = (head + 1) & (CAPACITY - 1);
        if (size < CAPACITY) {
            size++;
        }
    }

    public static Stats snapshot(long windowMs) {
        long cutoff = System.currentTimeMillis() - Math.max(1_000L, windowMs);
        int n = size;
        if (n == 0) {
            return Stats.EMPTY;
        }
        long[] copy = new long[n];
        int count = 0;
        // The n newest samples end just before head; for example, head 5 and n 4096 start at index
        // 5.
        int start = (head - n) & (CAPACITY - 1);
        for (int i = 0; i < n; i++) {
            int idx = (start + i) & (CAPACITY - 1);
            if (AT_MS[idx] >= cutoff) {
                copy[count++] = FRAME_NS[idx];
            }
        }
        if (count < 30) {
            return Stats.EMPTY;
        }
        Arrays.sort(copy, 0, count);
        long sum = 0L;
        for (int i = 0; i < count; i++) {
            sum += copy[i];
        }
        long meanNs = sum / count;
        long medianNs = copy[count / 2];
        // For 100 samples this is index 98, the second largest; for 30 samples it is the largest.
        int p99Index = Math.min(count - 1, Math.max(0, (int) Math.ceil(count * 0.99) - 1));
        long p99Ns = copy[p99Index];
        double avgFps = meanNs <= 0L ? 0.0 : 1.0E9 / meanNs;
        double onePercentFps = p99Ns <= 0L ? 0.0 : 1.0E9 / p99Ns;
        // Example: a median of 10 ms gives a 25 ms limit, while a 6 ms median would give 15 ms and
        // is raised to the 22 ms floor.
        long stutterLimit = Math.max((medianNs * 5) / 2, 22_000_000L);
        int stutters = 0;
        for (int i = 0; i < count; i++) {
            if (copy[i] >= stutterLimit) {
                stutters++;
            }
        }
        return new Stats(count, avgFps, onePercentFps, (double) stutters / count, meanNs, p99Ns);
    }

    public static Stats snapshot() {
        return snapshot(WINDOW_MS);
    }

    public record Stats(int samples, double avgFps, double onePercentLowFps, double stutterRatio,
                        long meanFrameNs, long p99FrameNs) {
        static final Stats EMPTY = new Stats(0, 0.0, 0.0, 0.0, 0L, 0L);

        public boolean usable() {
            return samples >= 30 && avgFps > 1.0;
        }
    }
}
