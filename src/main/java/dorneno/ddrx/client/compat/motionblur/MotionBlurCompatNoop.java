package dorneno.ddrx.client.compat.motionblur;

/** Used where no motion blur back-end works: draws nothing. */
public final class MotionBlurCompatNoop implements MotionBlurCompat {
    /**
     * Reports unsupported, and every call below does nothing and fails nothing.
     */
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void tryInit() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void applyFrame() {
    }
}
