/*
 * Fallback crosshair hook that never installs anything and always reports no support.
 */
package dorneno.ddrx.client.compat.crosshair;

import dorneno.ddrx.DorneNo;

public final class CrosshairHookCompatNoop implements CrosshairHookCompat {
    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            // The flag is static, so the warning is logged once across all instances and calls.
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Custom crosshair is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override
    public void install() {
        isSupported();
    }
}
