/*
 * Leaves the vanilla scoreboard alone and logs one warning the first time either method is called,
 * because install just calls isSupported. The flag is static, so all instances share it.
 */
package dorneno.ddrx.client.compat.scoreboard;

import dorneno.ddrx.DorneNo;

/** No-op fallback - leaves vanilla's scoreboard untouched. */
public final class ScoreboardHookCompatNoop implements ScoreboardHookCompat {

    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Custom Scoreboard is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override
    public void install() {
        isSupported();
    }
}
