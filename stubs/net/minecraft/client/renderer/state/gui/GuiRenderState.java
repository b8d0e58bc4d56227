// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.BufferBuilder;

/** Without a GPU, elements are "drawn" right away: their vertices go into a buffer that only counts them. */
public class GuiRenderState {
    public void addGuiElement(GuiElementRenderState element) {
        element.buildVertices(new BufferBuilder());
    }
}
