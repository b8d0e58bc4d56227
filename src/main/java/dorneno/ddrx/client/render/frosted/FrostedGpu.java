package dorneno.ddrx.client.render.frosted;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.render.CornerMask;

/**
 * GPU frosted-glass: backdrop blur with a rounded-corner mask and a top
 * sheen, submitted as GUI elements. Any failure parks the service until
 * {@link #reset()}, and callers fall back to a flat fill.
 */
public final class FrostedGpu {
    /**
     * Volatile so a failure latched on the render thread is seen by any thread that checks
     * failed().
     */
    private static volatile boolean failed;
    private static String failure = "";

    private FrostedGpu() {
    }

    /**
     * Whether the frosted path is parked - consumers choose their
     * non-blurred fallback surface when this is set.
     */
    public static boolean failed() {
        return failed;
    }

    /**
     * Failure detail for status telemetry ("" when healthy).
     */
    public static String failureDetail() {
        return failure;
    }

    static void fail(Throwable error) {
        // Only the first failure is recorded and logged; later ones are dropped until reset()
        // clears the latch.
        if (failed) {
            return;
        }

        failed = true;
        // Example: an IllegalStateException with message "x" gives "IllegalStateException: x", and
        // a null message gives just the class name.
        failure = error.getClass().getSimpleName() + (error.getMessage() == null ? "" : ": " + error.getMessage());
        DorneNo.LOGGER.warn("[DorneNo] Frosted blur disabled until resources reload: {}", failure, error);
        DiagnosticsLog.note("Frosted blur disabled: " + failure);
    }

    /**
     * Submit one frosted panel as a GUI element. Returns whether the element
     * was queued; false when blocked (reload, failure, degenerate or
     * transparent panel, pipelines not ready) so callers can fall back to a
     * flat fill without double-submitting.
     */
    public static boolean submit(
        GuiGraphicsExtractor gfx,
        float x1,
        float y1,
        float x2,
        float y2,
        int radius,
        CornerMask mask,
        int params,
        int sheen
    ) {
        return FrostedGpu26.submit(gfx, x1, y1, x2, y2, radius, mask, params, sheen);
    }

    /**
     * Start-of-GUI-render hook: resets the hook-missing counter and blurs the
     * early backdrop if panels requested it.
     */
    public static void beforeGuiRender() {
        FrostedGpu26.beforeGuiRender();
    }

    /**
     * Blur-split hook: blurs the late backdrop if panels requested it.
     */
    public static void atBlurSplit() {
        FrostedGpu26.atBlurSplit();
    }

    /**
     * Moves to a new stratum and schedules a glass composite for it when the
     * screen blur slot is available.
     */
    public static void requestLateBackdrop(GuiGraphicsExtractor gfx) {
        FrostedGpu26.requestLateBackdrop(gfx);
    }

    /**
     * Release textures and pipelines and clear the failed latch so frosted
     * elements re-attempt their first submit.
     */
    public static void reset() {
        FrostedGpu26.reset();
        // The latch is cleared after the GPU state is released, so no submit can pass the failed()
        // check while old textures are still held.
        failed = false;
        failure = "";
    }
}
