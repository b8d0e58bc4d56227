/*
 * The HUD counts as visible only when a player and level exist, the HUD isn't hidden, and no
 * screen or overlay is open.
 */
package dorneno.ddrx.client.hud;

import net.minecraft.client.Minecraft;

public final class InGameHudVisibility {
    private InGameHudVisibility() {}

    public static boolean shouldRender(Minecraft mc) {
        return mc.player != null
                && mc.level != null
                && !mc.gui.hud.isHidden()
                && mc.gui.screen() == null
                && mc.gui.overlay() == null;
    }
}
