// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The F3 screen; never shown in the stand-in. */
public class DebugScreenOverlay {
    public boolean showDebugScreen() {
        return false;
    }

    public void extractRenderState(GuiGraphicsExtractor gfx) {
    }
}
