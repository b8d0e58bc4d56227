package dorneno.ddrx.client.compat.gamma;

/** Overrides the brightness the lightmap extraction reads, through LightTextureGammaMixin. */
public final class GammaCompatModern implements GammaCompat {
    /** Set when the mixin class initialises, that is when its hook is in place. */
    public static volatile boolean mixinApplied;

    /**
     * Volatile, so a value written by the tick is seen by the lightmap hook's read.
     */
    private volatile Double override;

    @Override
    public boolean isSupported() {
        return mixinApplied;
    }

    @Override
    public Double getOverride() {
        return override;
    }

    @Override
    public void setOverride(Double brightness) {
        override = brightness;
    }
}
