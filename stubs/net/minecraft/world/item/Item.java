// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;

/** A plain item: id, tags, durability, food and the armour slot it is worn in. Set up once in {@link Items}. */
public class Item implements ItemLike {
    private final String id;
    private final Set<TagKey<Item>> tags = new HashSet<>();
    private int maxDamage;
    private FoodProperties food;
    private EquipmentSlot armorSlot;

    public Item(String id) {
        this.id = id;
    }

    Item durability(int maxDamage) {
        this.maxDamage = maxDamage;
        return this;
    }

    Item food(int nutrition, float saturation) {
        this.food = new FoodProperties(nutrition, saturation, false);
        return this;
    }

    /** The food component, or null for an item that cannot be eaten. */
    FoodProperties food() {
        return food;
    }

    Item armor(EquipmentSlot slot) {
        this.armorSlot = slot;
        return this;
    }

    /** Used from the main hand: armour is put on, and the piece worn before comes to the hand (vanilla's Equippable swap). */
    public boolean use(Player player) {
        if (armorSlot == null) {
            return false;
        }
        ItemStack held = player.getItemBySlot(EquipmentSlot.MAINHAND);
        player.setItemSlot(EquipmentSlot.MAINHAND, player.getItemBySlot(armorSlot));
        player.setItemSlot(armorSlot, held);
        return true;
    }

    Item tag(TagKey<Item> tag) {
        tags.add(tag);
        return this;
    }

    public boolean hasTag(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public String getDescriptionId() {
        return "item.minecraft." + id;
    }

    public float getAttackDamageBonus(Entity target, float damage, DamageSource source) {
        return 0.0f;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
