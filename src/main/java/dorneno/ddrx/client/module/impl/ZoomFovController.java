package dorneno.ddrx.client.module.impl;

/**
 * Client-side FOV smoothing and zoom state shared by the zoom module and the FOV hooks.
 */
public final class ZoomFovController {
    private static final float SMOOTH_SPEED = 16f;  // higher = snappier
    private static final float SENSITIVITY_CURVE = 1.2f;
    private static final float RELEASE_HANDOFF_FOV = 0.02f;

    private static float baseFov = -1f;
    private static float vanillaFov = -1f;
    private static float targetFov;
    private static float displayFov;
    private static boolean active;
    private static boolean smooth;
    private static boolean blockHotbarScroll;
    private static boolean releasing;
    private static boolean pendingFinish;
    private static long lastFrameNanos = -1L;

    private ZoomFovController() {}

    public static void activate(float base, float target, boolean smoothEnabled, boolean scrollAdjust) {
        baseFov = base;
        targetFov = target;
        // With smoothing, a reactivation during an active zoom continues from the FOV now on
        // screen instead of jumping back to base. Without smoothing it snaps straight to the
        // target.
        displayFov = smoothEnabled ? (active && displayFov > 0f ? displayFov : base) : target;
        smooth = smoothEnabled;
        blockHotbarScroll = scrollAdjust;
        releasing = false;
        pendingFinish = false;
        active = true;
        // This forces the next smoothed frame to use a nominal 1/60 s step instead of the time
        // since the last zoom.
        lastFrameNanos = -1L;
    }

    /** Changes only the desired value; an in-progress smooth blend continues from its display. */
    public static void adjustTarget(float target) {
        if (!active) return;
        targetFov = target;
        if (!smooth) displayFov = target;
        releasing = false;
        pendingFinish = false;
    }

    /**
     * Starts returning to the base FOV. Without smoothing the release is marked as finished
     * right away; with smoothing it finishes once the blend reaches the target.
     */
    public static void beginRelease() {
        if (!active) return;
        releasing = true;
        pendingFinish = false;
        targetFov = baseFov;
        // With smoothing, renderFov sets the finish flag once the blend reaches the target.
        if (!smooth) pendingFinish = true;
    }

    public static void clear() {
        active = false;
        releasing = false;
        pendingFinish = false;
        blockHotbarScroll = false;
        baseFov = -1f;
        targetFov = -1f;
        displayFov = -1f;
        vanillaFov = -1f;
        lastFrameNanos = -1L;
    }

    /** Returns true once if a finished release is waiting, clearing the flag. */
    public static boolean consumePendingFinish() {
        if (!pendingFinish) return false;
        pendingFinish = false;
        return true;
    }

    /** Vanilla's FOV update is never cancelled. */
    public static boolean suppressesVanillaFovTick() {
        return false;
    }

    public static boolean isActive() {
        return active;
    }

    public static float baseFov() {
        return baseFov;
    }

    public static float targetFov() {
        return targetFov;
    }

    public static boolean shouldBlockHotbarScroll() {
        return active && blockHotbarScroll;
    }

    public static float sensitivityMultiplier() {
        // Sensitivity is scaled only while zoomed in. A ratio of 1 or more leaves it unchanged,
        // and so does a missing base, which is -1 after clear().
        if (!active || baseFov <= 0f) return 1f;
        float fovForSens = displayFov > 0f ? displayFov : targetFov;
        if (fovForSens <= 0f) return 1f;
        float ratio = fovForSens / baseFov;
        if (ratio >= 1f) return 1f;
        // Example: a display FOV of 35 over a base of 70 gives 0.5^1.2, about 0.435.
        return (float) Math.pow(ratio, SENSITIVITY_CURVE);
    }

    public static float renderFov(float unmodifiedFov) {
        // The latest usable vanilla FOV is remembered so a release blends back to what vanilla
        // would show now, not to a stale base.
        if (Float.isFinite(unmodifiedFov) && unmodifiedFov > 0f) vanillaFov = unmodifiedFov;
        if (releasing) targetFov = vanillaFov > 0f ? vanillaFov : baseFov;
        // -1 means "no override". Callers keep the vanilla FOV.
        if (!active || pendingFinish) return -1f;
        if (!smooth) {
            displayFov = targetFov;
            return displayFov;
        }

        long now = System.nanoTime();
        float dt;
        if (lastFrameNanos < 0L) {
            lastFrameNanos = now;
            dt = 1f / 60f;
        } else {
            // Frame time is capped at 50 ms, so a hitch cannot make the blend jump far in one
            // step.
            dt = Math.min((now - lastFrameNanos) / 1_000_000_000f, 0.05f);
            lastFrameNanos = now;
        }
        // The blend is exponential and frame-rate independent. At 60 fps, dt ≈ 0.0167 gives about
        // 23% of the remaining gap per frame.
        float blend = 1f - (float) Math.exp(-SMOOTH_SPEED * dt);
        displayFov += (targetFov - displayFov) * blend;
        // This snaps when within 0.02 so the blend ends instead of approaching forever.
        if (Math.abs(displayFov - targetFov) < RELEASE_HANDOFF_FOV) {
            displayFov = targetFov;
        }
        if (releasing && Math.abs(displayFov - targetFov) <= RELEASE_HANDOFF_FOV) {
            // Release has reached the vanilla FOV; hand control back.
            pendingFinish = true;
            return -1f;
        }
        return displayFov;
    }
}
