// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> BOATS = new TagKey<>("boats");
    public static final TagKey<Item> CHEST_BOATS = new TagKey<>("chest_boats");

    private ItemTags() {
    }
}
