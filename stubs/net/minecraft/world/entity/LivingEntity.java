// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new ConcurrentHashMap<>();
    private float health = 20.0f;
    public int hurtTime;

    public LivingEntity(EntityType<?> type, Level level, UUID uuid) {
        super(type, level, uuid);
    }

    /** A damage event from the server: the hurt animation starts. */
    public void handleDamageEvent(DamageSource source) {
        hurtTime = 10;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        // A fixed 20 here; Minecraft reads the max health attribute.
        return 20.0f;
    }

    public float getAbsorptionAmount() {
        // Always 0 in this stub; Minecraft returns the stored absorption amount.
        return 0.0f;
    }

    public boolean isAlive() {
        return !isRemoved() && health > 0.0f;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean isFallFlying() {
        return false;
    }

    public boolean onClimbable() {
        return level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    /** The server gave an effect. */
    public boolean addEffect(MobEffectInstance effect) {
        // A new instance simply replaces an existing one here, and only a new effect gives true;
        // Minecraft merges it into the existing effect.
        return effects.put(effect.getEffect(), effect) == null;
    }

    /** Each effect's tick; an effect whose time has run out is removed. */
    public void tickEffects() {
        effects.values().removeIf(effect -> !effect.tick(this));
    }

    public boolean removeAllEffects() {
        boolean had = !effects.isEmpty();
        effects.clear();
        return had;
    }


    /** No modifiers in the stand-in: the value is the attribute's default. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttributeBaseValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attribute.value().getDefaultValue();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // Every slot is empty in this stub; Minecraft returns the equipped stack.
        return ItemStack.EMPTY;
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }
}
