package dorneno.ddrx.client.mixin.accessor;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the client's current block-breaking state straight off MultiPlayerGameMode.
 */
@Mixin(MultiPlayerGameMode.class)
public interface BlockMiningAccessor {
    /**
     * Progress of the block currently being broken; only meaningful while dorneno$isDestroying
     * returns true.
     */
    @Accessor("destroyProgress")
    float dorneno$progress();

    @Accessor("isDestroying")
    boolean dorneno$isDestroying();
}
