// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private static final Identifier INVENTORY_LOCATION = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");

    public InventoryScreen(Player player) {
        super(new AbstractContainerMenu(), Component.translatable("container.crafting"));
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor gfx, float partialTick, int mouseX, int mouseY) {
        gfx.blit(RenderPipelines.GUI_TEXTURED, INVENTORY_LOCATION, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
    }
}
