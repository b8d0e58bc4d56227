package dorneno.ddrx.client.compat.gamma;

/** Version-specific brightness override for the lightmap. */
public interface GammaCompat {
    boolean isSupported();

    /** The brightness to force, or null to leave the game's own. */
    Double getOverride();

    /**
     * Null clears the override and hands brightness back to the game.
     */
    void setOverride(Double brightness);
}
