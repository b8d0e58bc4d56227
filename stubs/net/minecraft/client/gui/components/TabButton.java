// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class TabButton extends AbstractWidget {
    private boolean selected;

    public TabButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /**
     * Always false here, since nothing sets selected; in Minecraft it is true while this button's
     * tab is the current one.
     */
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        gfx.text(null, getMessage(), getX(), getY(), 0xFFFFFFFF, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
