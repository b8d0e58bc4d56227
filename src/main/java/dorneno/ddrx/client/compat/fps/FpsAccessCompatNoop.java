/*
 * Fallback FPS source that reports no support and always returns 0.
 */
package dorneno.ddrx.client.compat.fps;

import dorneno.ddrx.DorneNo;

public final class FpsAccessCompatNoop implements FpsAccessCompat {
    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            // Static flag, so the warning is logged once no matter how many instances ask.
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] FPS overlay is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override
    public int currentFps() {
        return 0;
    }
}
