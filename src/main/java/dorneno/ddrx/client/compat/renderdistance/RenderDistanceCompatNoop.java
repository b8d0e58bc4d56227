package dorneno.ddrx.client.compat.renderdistance;

import dorneno.ddrx.DorneNo;

/**
 * Fallback for game versions without a usable {@code Options.renderDistance}.
 * All accessors return safe defaults; {@link #isSupported()} is false and warns once.
 */
public final class RenderDistanceCompatNoop implements RenderDistanceCompat {

    /**
     * Static, so the warning is logged once per run no matter how many instances exist.
     */
    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Adaptive Chunks is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override public int getRenderDistance() { return 0; }
    @Override public int getEffectiveRenderDistance() { return 0; }

    /**
     * Returns fixed bounds even when unsupported, so callers that clamp still get a usable range.
     */
    @Override public int vanillaMin() { return 2; }
    @Override public int vanillaMax() { return 16; }

    @Override
    public void setRenderDistance(int chunks) {
        // no-op
    }
}
