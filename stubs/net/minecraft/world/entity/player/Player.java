// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final Inventory inventory = new Inventory();

    public Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level, gameProfile.id());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.bySlot(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(inventory.index(slot), stack);
    }

    /** Attack charge 0..1; the stand-in has no cooldown, so always fully charged. */
    public float getAttackStrengthScale(float partialTick) {
        return 1.0f;
    }

    /**
     * Both interaction ranges are fixed at the survival defaults in this stub, whereas the game
     * reads them from the player's interaction-range attributes, which creative mode raises.
     */
    public double entityInteractionRange() {
        return 3.0;
    }

    public double blockInteractionRange() {
        return 4.5;
    }

    @Override
    public boolean shouldShowName() {
        return true;
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.name();
    }

    @Override
    public Component getDisplayName() {
        return Component.literal(gameProfile.name());
    }
}
