/*
 * Exposes the game renderer's private cross-frame resource pool through a mixin accessor.
 */
package dorneno.ddrx.client.mixin;

import com.mojang.blaze3d.resource.CrossFrameResourcePool;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Typed accessor for {@code GameRenderer#resourcePool}.
 */
@Mixin(GameRenderer.class)
public interface GameRendererResourcePoolAccessor {

    /**
     * The prefixed name avoids clashes with other mixins.
     */
    @Accessor("resourcePool")
    CrossFrameResourcePool dorneno$getResourcePool();
}
