// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Copies what drawing needs from the entity; the stand-in draws nothing, so only the name tag of other players. */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.nameTag = entity instanceof Player && entity != Minecraft.getInstance().player ? entity.getDisplayName() : null;
    }

    /** The block light the entity is lit with: that of the stand-in level at the position. */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.level() instanceof ClientLevel level ? level.getBrightness(LightLayer.BLOCK, pos) : 0;
    }
}
