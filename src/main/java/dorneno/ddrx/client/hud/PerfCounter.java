/*
 * Static counters shared by the client. Once enable is called, frame counts and HUD render time
 * accumulate and are never reset.
 */
package dorneno.ddrx.client.hud;

/**
 * Opt-in counters for rendered frames and total overlay-render nanos.
 */
public final class PerfCounter {
    private static boolean enabled;
    private static long frames;
    private static long hudNanos;

    private PerfCounter() {}

    public static void enable() { enabled = true; }

    public static void frame() { if (enabled) frames++; }

    public static long frames() { return frames; }

    public static boolean enabled() { return enabled; }

    /**
     * This adds without checking enabled, so callers check it first.
     */
    public static void hud(long nanos) { hudNanos += nanos; }

    public static long hudNanos() { return hudNanos; }
}
