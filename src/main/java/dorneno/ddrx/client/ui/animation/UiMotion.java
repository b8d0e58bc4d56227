package dorneno.ddrx.client.ui.animation;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;

/**
 * Shared animation tuning. Delta time is clamped so hitches do not overshoot.
 */
public final class UiMotion {

    /** Maximum scale growth on hover. */
    public static final float HOVER_SCALE = 0.03f;
    /** Vertical lift in gui pixels on hover. */
    public static final float HOVER_LIFT = -1.2f;
    public static final float HOVER_SPEED = 16.0f;

    public static final float PRESS_SCALE = 0.05f;
    public static final float PRESS_SPEED = 11.0f;

    public static final float TOGGLE_SPEED = 20.0f;
    public static final float SCROLL_SPEED = 18.0f;
    public static final float OVERLAY_SIZE_SPEED = 28.0f;

    private static double lastTime = -1.0;
    private static float cachedDelta = 1.0f / 60.0f;
    private static int frameId;

    private UiMotion() {
    }

    /**
     * Advance one frame: sample the clock and clamp delta. Call once per
     * render tick before the first {@link #deltaSeconds} read. Calls less than
     * half a millisecond apart are no-ops so nested UI can share one dt.
     */
    public static void beginFrame() {
        final double now = GLFW.glfwGetTime();
        // Calls less than 0.5 ms after the last sample return early and leave the frame id
        // unchanged.
        if (lastTime >= 0.0 && now - lastTime < 0.0005) {
            return;
        }
        // The very first call only records the time; delta keeps its 1/60 default.
        if (lastTime >= 0.0) {
            // Delta is clamped to 1–50 ms, so a 200 ms stall advances animations as if 50 ms had
            // passed.
            cachedDelta = (float) Math.min(0.05, Math.max(0.001, now - lastTime));
        }
        lastTime = now;
        frameId++;
    }

    /** Monotonic frame counter used by {@link MotionMemory} for expiry. */
    public static int frameId() {
        return frameId;
    }

    /** Seconds since the previous frame, snapped once by {@link #beginFrame}. */
    public static float deltaSeconds() {
        return cachedDelta;
    }

    public static boolean uiMotionEnabled() {
        return ConfigManager.get().uiAnimationsEnabled;
    }

    public static boolean overlayMotionEnabled(final ModuleConfig cfg) {
        // A null module config always disables overlay motion, whatever the global setting.
        return cfg != null && ConfigManager.get().overlayAnimationsEnabled;
    }

    public static float easeOutCubic(final float t) {
        // Input is clamped to 0..1, so callers may pass raw progress beyond the range.
        final float c = 1.0f - Math.max(0.0f, Math.min(1.0f, t));
        return 1.0f - c * c * c;
    }

    public static float smoothStep(final float t) {
        final float c = Math.max(0.0f, Math.min(1.0f, t));
        // Both ends have zero slope; 0.5 maps to 0.5 and 0.25 to about 0.156.
        return c * c * (3.0f - 2.0f * c);
    }
}
