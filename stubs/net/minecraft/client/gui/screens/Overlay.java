// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Drawn over everything (the loading overlay). */
public abstract class Overlay {
    public abstract void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick);
}
