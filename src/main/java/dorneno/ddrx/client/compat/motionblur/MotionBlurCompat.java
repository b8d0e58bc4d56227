package dorneno.ddrx.client.compat.motionblur;

/** Version-specific motion blur back-end. */
public interface MotionBlurCompat {
    boolean isSupported();

    void tryInit();

    void reset();

    /**
     * Called once per frame after the world is rendered, before the GUI.
     */
    void applyFrame();

    /** Why the effect stopped, or null when nothing failed. */
    default String failureReason() {
        return null;
    }
}
