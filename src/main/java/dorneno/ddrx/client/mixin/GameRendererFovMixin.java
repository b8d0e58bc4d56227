/*
 * Empty mixin on GameRenderer; it adds no fields or hooks.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(GameRenderer.class)
public abstract class GameRendererFovMixin {
}
