// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Blocks;

/** The items the mod names, plus AIR (the empty stack's item), one boat (for the BOATS tag), two foods and a torch. */
public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item WATER_BUCKET = new Item("water_bucket");
    public static final Item LAVA_BUCKET = new Item("lava_bucket");
    public static final Item OAK_BOAT = new Item("oak_boat").tag(ItemTags.BOATS);
    public static final Item GLOWSTONE_DUST = new Item("glowstone_dust");
    public static final Item BLAZE_POWDER = new Item("blaze_powder");
    public static final Item BLAZE_ROD = new Item("blaze_rod");
    public static final Item CRAFTING_TABLE = new Item("crafting_table");
    public static final Item FURNACE = new Item("furnace");
    public static final Item KNOWLEDGE_BOOK = new Item("knowledge_book");
    /**
     * In this stub the armour and tools carry only durability and an armour slot, whereas in the
     * game diamond armour adds armour and toughness attributes, and the pickaxe adds attack damage
     * and mining speed.
     */
    public static final Item DIAMOND_HELMET = new Item("diamond_helmet").durability(363).armor(EquipmentSlot.HEAD);
    public static final Item DIAMOND_CHESTPLATE = new Item("diamond_chestplate").durability(528).armor(EquipmentSlot.CHEST);
    public static final Item DIAMOND_LEGGINGS = new Item("diamond_leggings").durability(495).armor(EquipmentSlot.LEGS);
    public static final Item DIAMOND_BOOTS = new Item("diamond_boots").durability(429).armor(EquipmentSlot.FEET);
    public static final Item DIAMOND_PICKAXE = new Item("diamond_pickaxe").durability(1561);
    public static final Item SHIELD = new Item("shield").durability(336);
    public static final Item BREAD = new Item("bread").food(5, 6.0f);
    public static final Item COOKED_BEEF = new Item("cooked_beef").food(8, 12.8f);
    public static final Item TORCH = Blocks.TORCH.asItem();
    public static final Item ZOMBIE_SPAWN_EGG = new SpawnEggItem("zombie_spawn_egg", EntityTypes.ZOMBIE);

    static final List<Item> ALL = List.of(AIR, WATER_BUCKET, LAVA_BUCKET, OAK_BOAT, GLOWSTONE_DUST, BLAZE_POWDER,
            BLAZE_ROD, CRAFTING_TABLE, FURNACE, KNOWLEDGE_BOOK, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS,
            DIAMOND_BOOTS, DIAMOND_PICKAXE, SHIELD, BREAD, COOKED_BEEF, TORCH, ZOMBIE_SPAWN_EGG);

    private Items() {
    }
}
