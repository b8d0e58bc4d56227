package dorneno.ddrx.client.compat.statuseffects;

import dorneno.ddrx.DorneNo;

/**
 * Noop implementation for environments without a usable vanilla-HUD hook; it
 * only logs a one-time warning.
 */
public final class StatusEffectsHookCompatNoop implements StatusEffectsHookCompat {

    private static boolean warned;

    @Override
    public boolean isSupported() {
        // Warns once per process however often isSupported or install is called.
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Status-effects HUD hook is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override
    public void install() {
        isSupported();
    }
}
