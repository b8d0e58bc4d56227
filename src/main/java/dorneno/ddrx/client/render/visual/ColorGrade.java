package dorneno.ddrx.client.render.visual;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;

/**
 * Visual Settings: saturation / brightness / contrast offsets, warmth, and a
 * corner vignette. Off or at identity settings means no work is done.
 */
public final class ColorGrade {
    /** The module id the cog edits. */
    public static final String MODULE_ID = "visual_settings";

    /**
     * Non-null means disabled; read without locking from the render path, so kept volatile for
     * visibility across threads.
     */
    private static volatile String failure;

    private ColorGrade() {}

    /** Parameters = {saturation, brightness, contrast, warmth, vignette}, or null when inactive. */
    static float[] params() {
        ModuleConfig cfg = ConfigManager.get().moduleConfig(MODULE_ID);
        if (!cfg.enabled) return null;
        float saturation = cfg.extraInt("saturation", 100) / 100f;  // 0%..200% -> 0..2
        float brightness = cfg.extraInt("brightness", 0) / 250f;    // -100..100% -> +-0.4
        float contrast = cfg.extraInt("contrast", 100) / 100f;      // 0%..200% -> 0..2
        float warmth = cfg.extraInt("warmth", 0) / 50f;             // -50..50% -> +-1.0
        // The setting itself reaches 100%, but the darkening caps at 70%.
        float vignette = cfg.extraInt("vignette", 0) / 100f * 0.7f; // 0..100% -> darkening 0..0.7
        // At identity settings the grade is a pass-through, so nothing is queued.
        if (Math.abs(saturation - 1f) < 0.005f && Math.abs(brightness) < 0.002f
                && Math.abs(contrast - 1f) < 0.005f && Math.abs(warmth) < 0.01f
                && vignette < 0.005f) {
            return null;
        }
        // Example: saturation 150, brightness 50, contrast 100, warmth 25, vignette 50 give {1.5,
        // 0.2, 1.0, 0.5, 0.35}.
        return new float[] {saturation, brightness, contrast, warmth, vignette};
    }

    /** Grades the current frame; a failure disables the effect until {@link #reset}. */
    public static void applyFrame() {
        // Once failed, nothing runs until reset(), so a broken pipeline is not retried every
        // frame.
        if (failure != null) return;
        try {
            ColorGradeSystem26.applyFrame();
        } catch (RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /** Clears the failure and drops the GPU resources; they are rebuilt lazily. */
    public static void reset() {
        // Cleared before the GPU reset so the next frame may rebuild the resources.
        failure = null;
        ColorGradeSystem26.reset();
    }

    static void fail(Throwable e) {
        // Keeps only the class name and message; the full trace goes to the log below.
        failure = e.getClass().getSimpleName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
        DorneNo.LOGGER.error("[DorneNo] Visual settings disabled until resource reload", e);
        DiagnosticsLog.note("Visual settings: " + failure);
    }

    public static String failureReason() {
        return failure;
    }

    public static boolean versionSupported() {
        return true;
    }
}
