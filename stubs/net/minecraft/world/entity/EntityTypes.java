// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<Player> PLAYER = new EntityType<>("player", 0.6f, 1.8f, 1.62f);
    public static final EntityType<LivingEntity> ZOMBIE = new EntityType<>("zombie", 0.6f, 1.95f, 1.74f);

    private EntityTypes() {
    }
}
