// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** Survival, with no block being mined (the start does not mine or attack). */
public class MultiPlayerGameMode {
    private final GameType playerMode = GameType.SURVIVAL;
    private float destroyProgress;
    private boolean isDestroying;

    public GameType getPlayerMode() {
        return playerMode;
    }

    /** There is no server to send the hit to; the target takes nothing. */
    public void attack(Player player, Entity target) {
    }
}
