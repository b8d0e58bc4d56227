// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

/**
 * Draws the extracted GUI state once a frame, after the world: the strata before the menu blur, then, when the
 * frame asked for it, the blur and the strata after it. Without a GPU only that order is kept.
 */
public class GuiRenderer {
    private final GuiRenderState renderState;

    public GuiRenderer(GuiRenderState renderState) {
        this.renderState = renderState;
    }

    public void render(GpuBufferSlice fogBuffer) {
        draw(fogBuffer);
        renderState.reset();
    }

    private void draw(GpuBufferSlice fogBuffer) {
        if (renderState.blurRequested()) {
            Minecraft.getInstance().gameRenderer.processBlurEffect();
        }
    }
}
