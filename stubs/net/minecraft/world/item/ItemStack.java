// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.item;

import java.util.Optional;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.level.ItemLike;

/** An item with a count and damage; the only data component is an item's food, and there are no attribute modifiers. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void grow(int increment) {
        count += increment;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().hasTag(tag);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return type == DataComponents.FOOD ? (T) getItem().food() : null;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /**
     * This stub makes no unbreakable check, whereas in the game a stack with the unbreakable
     * component is not damageable.
     */
    public boolean isDamageableItem() {
        return item.getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return item.getMaxDamage();
    }

    public int getDamageValue() {
        return damage;
    }

    /**
     * This stub stores the value as given, whereas the game clamps it between 0 and the max
     * damage.
     */
    public void setDamageValue(int damage) {
        this.damage = damage;
    }


    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
    }

    /** No item in the stand-in has a tooltip image (bundles, maps). */
    public Optional<TooltipComponent> getTooltipImage() {
        return Optional.empty();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    /**
     * This stub compares only the item and the damage, whereas the game compares every data
     * component; in both, the count is ignored.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.damage == b.damage;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
