package dorneno.ddrx.client.compat.renderdistance;

/**
 * Render-distance facade. Read the current/effective chunk distance and set it.
 * The concrete implementation is picked by {@link RenderDistanceCompats} - modern vs no-op.
 */
public interface RenderDistanceCompat {

    /** False only when render distance is entirely inaccessible (no-op fallback). */
    boolean isSupported();

    /** The user's set render distance, in chunks. */
    int getRenderDistance();

    /**
     * The effective render distance in chunks, as reported by the game options. 0 when
     * unavailable.
     */
    int getEffectiveRenderDistance();

    /** Vanilla's render-distance option floor, in chunks. */
    int vanillaMin();

    /** Vanilla's render-distance option ceiling, in chunks (16, or 32 with 1GB+ heap). */
    int vanillaMax();

    /** Set the user's render distance, clamped to the version's vanilla floor/ceiling. */
    void setRenderDistance(int chunks);
}
