// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    public int index;
    public final int x;
    public final int y;
    private final int containerSlot;

    public Slot(Container container, int containerSlot, int x, int y) {
        this.container = container;
        this.containerSlot = containerSlot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(containerSlot);
    }

    public boolean isActive() {
        return true;
    }
}
