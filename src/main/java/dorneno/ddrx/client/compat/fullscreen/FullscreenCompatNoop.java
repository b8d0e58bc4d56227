/*
 * Fallback that reports borderless fullscreen as unavailable and warns on the first query only.
 */
package dorneno.ddrx.client.compat.fullscreen;

import dorneno.ddrx.DorneNo;

public final class FullscreenCompatNoop implements FullscreenCompat {
    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Borderless fullscreen is unavailable on this Minecraft version.");
        }
        return false;
    }
}
