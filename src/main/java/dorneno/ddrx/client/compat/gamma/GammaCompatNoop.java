package dorneno.ddrx.client.compat.gamma;

/** Used where no brightness hook exists: nothing is overridden. */
public final class GammaCompatNoop implements GammaCompat {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public Double getOverride() {
        return null;
    }

    /**
     * Ignored, so getOverride stays null and the game's brightness is used.
     */
    @Override
    public void setOverride(Double brightness) {
    }
}
