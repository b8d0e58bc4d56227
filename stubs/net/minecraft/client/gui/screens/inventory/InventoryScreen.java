// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public InventoryScreen(Player player) {
        super(new AbstractContainerMenu(), Component.translatable("container.crafting"));
    }
}
