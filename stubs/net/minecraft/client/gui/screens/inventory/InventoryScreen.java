// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private static final Identifier INVENTORY_LOCATION = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");

    public InventoryScreen(Player player) {
        super(new AbstractContainerMenu(), Component.translatable("container.crafting"));
        // Vanilla's inventory menu without the crafting grid: armour (head first), main rows, hotbar, offhand.
        Inventory inventory = player.getInventory();
        for (int i = 0; i < 4; i++) {
            menu.addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        for (int slot = 9; slot < 36; slot++) {
            menu.addSlot(new Slot(inventory, slot, 8 + slot % 9 * 18, 84 + (slot / 9 - 1) * 18));
        }
        for (int slot = 0; slot < 9; slot++) {
            menu.addSlot(new Slot(inventory, slot, 8 + slot * 18, 142));
        }
        menu.addSlot(new Slot(inventory, 40, 77, 62));
    }

    /**
     * Only the panel texture is drawn; vanilla also renders the player model in its box and the
     * recipe book button.
     */
    @Override
    protected void extractBg(GuiGraphicsExtractor gfx, float partialTick, int mouseX, int mouseY) {
        gfx.blit(RenderPipelines.GUI_TEXTURED, INVENTORY_LOCATION, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
    }
}
