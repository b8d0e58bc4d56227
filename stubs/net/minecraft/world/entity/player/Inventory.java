// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Slots 0-35 main (0-8 the hotbar, the selected one is held), 36 feet, 37 legs, 38 chest, 39 head, 40 offhand. */
public class Inventory implements Container {
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    public int getSelectedSlot() {
        return selected;
    }

    /**
     * No range check here; the game rejects a slot outside the hotbar.
     */
    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    /** Onto a stack of the same item in the main slots, else into the first empty one (stacks have no size limit here). */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < 36; slot++) {
            if (!items[slot].isEmpty() && ItemStack.isSameItemSameComponents(items[slot], stack)) {
                items[slot].grow(stack.getCount());
                return true;
            }
        }
        for (int slot = 0; slot < 36; slot++) {
            if (items[slot].isEmpty()) {
                items[slot] = stack;
                return true;
            }
        }
        return false;
    }

    public boolean contains(TagKey<Item> tag) {
        for (ItemStack stack : items) {
            if (!stack.isEmpty() && stack.is(tag)) return true;
        }
        return false;
    }

    ItemStack bySlot(EquipmentSlot slot) {
        return items[index(slot)];
    }

    int index(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case OFFHAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }
}
