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
    /** Copies what drawing needs from the entity: its type, the name tag (only other players have one) and the glow. */
    public void extractRenderState(T entity, S state, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        state.entityType = entity.getType();
        state.nameTag = entity instanceof Player && entity != mc.player ? entity.getDisplayName() : null;
        state.outlineColor = mc.shouldEntityAppearGlowing(entity) ? 0xFF000000 | entity.getTeamColor() : 0;
    }

    /** The block light the entity is lit with: that of the stand-in level at the position. */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        // Vanilla gives a burning entity 15 here, but this stub ignores fire.
        return entity.level() instanceof ClientLevel level ? level.getBrightness(LightLayer.BLOCK, pos) : 0;
    }
}
