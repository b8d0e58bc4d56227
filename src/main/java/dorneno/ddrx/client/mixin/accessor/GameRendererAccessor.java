/*
 * Mixin accessor interface on GameRenderer exposing its fovModifier field for reading and writing,
 * and its oldFovModifier field for writing only.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
	@Accessor("fovModifier")
	float dorneno$getFovModifier();

	@Accessor("fovModifier")
	void dorneno$setFovModifier(float value);

	@Accessor("oldFovModifier")
	void dorneno$setOldFovModifier(float value);
}
