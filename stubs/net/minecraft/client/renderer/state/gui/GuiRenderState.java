// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.BufferBuilder;

/**
 * Without a GPU, elements are "drawn" right away: their vertices go into a buffer that only counts them. It
 * remembers whether the frame asked for the menu blur, which the game allows once a frame.
 */
public class GuiRenderState {
    private boolean blurRequested;

    public void addGuiElement(GuiElementRenderState element) {
        element.buildVertices(new BufferBuilder());
    }

    public void blurBeforeThisStratum() {
        if (blurRequested) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurRequested = true;
    }

    public boolean blurRequested() {
        return blurRequested;
    }

    /** Emptied for the next frame once the GUI renderer has drawn it. */
    public void reset() {
        blurRequested = false;
    }
}
