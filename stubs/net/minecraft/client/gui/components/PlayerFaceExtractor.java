// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

/** Draws a player's face from their skin; nothing is drawn in the stand-in. */
public final class PlayerFaceExtractor {
    private PlayerFaceExtractor() {
    }

    public static void extractRenderState(GuiGraphicsExtractor gfx, PlayerSkin skin, int x, int y, int size) {
    }

    public static void extractRenderState(GuiGraphicsExtractor gfx, PlayerSkin skin, int x, int y, int size, int color) {
    }
}
