// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

/** Survival; holding attack on a block mines it (any block takes 20 ticks in the stand-in). */
public class MultiPlayerGameMode {
    /**
     * Fixed at survival; the game takes the mode from the server, and it can change.
     */
    private final GameType playerMode = GameType.SURVIVAL;
    private float destroyProgress;
    private boolean isDestroying;
    private BlockPos destroyBlockPos;

    public GameType getPlayerMode() {
        return playerMode;
    }

    /** One tick of mining the block at pos: progress goes up by 1/20, and at 1 the block is gone. */
    public boolean continueDestroyBlock(BlockPos pos, Direction direction) {
        if (!isDestroying || !pos.equals(destroyBlockPos)) {
            destroyBlockPos = pos;
            destroyProgress = 0.0f;
            isDestroying = true;
        }
        destroyProgress += 0.05f;
        if (destroyProgress >= 1.0f) {
            Minecraft.getInstance().level.setBlock(pos, Blocks.AIR.defaultBlockState());
            stopDestroyBlock();
        }
        return true;
    }

    public void stopDestroyBlock() {
        isDestroying = false;
        destroyProgress = 0.0f;
    }

    /** Uses the item in the main hand (the stand-in has no off hand use); true when it did something. */
    public boolean useItem(Player player) {
        return player.getMainHandItem().getItem().use(player);
    }

    /**
     * The hit goes to the server, whose answer (the target's new health and a damage event) arrives with the next
     * tick: the player's attack damage, as a bare hand deals it.
     */
    public void attack(Player player, Entity target) {
        if (target instanceof LivingEntity living) {
            float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
            Minecraft.getInstance().execute(() -> {
                living.setHealth(living.getHealth() - damage);
                living.handleDamageEvent(new DamageSource(player, null));
            });
        }
    }
}
