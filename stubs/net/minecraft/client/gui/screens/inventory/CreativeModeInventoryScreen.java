// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private static final Identifier TAB_TOP_SELECTED = Identifier.withDefaultNamespace("container/creative_inventory/tab_top_selected_1");

    /**
     * The player is ignored and the menu has no slots, so no items show, unlike vanilla's item
     * grid.
     */
    public CreativeModeInventoryScreen(Player player) {
        super(new AbstractContainerMenu(), Component.translatable("itemGroup.search"));
        imageWidth = 195;
        imageHeight = 136;
    }

    /** The stand-in has one tab (search), drawn selected above the panel. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        extractTabButton(gfx, mouseX, mouseY, 0);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    protected void extractTabButton(GuiGraphicsExtractor gfx, int mouseX, int mouseY, int column) {
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, TAB_TOP_SELECTED, leftPos + column * 27, topPos - 28, 26, 32);
    }
}
