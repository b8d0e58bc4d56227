/*
 * Forces the client's glowing check to true for entities that NewFeatures reports as outlined, so
 * they get the glowing outline whose color MobOverlayColorMixin can override.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.features.NewFeatures;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Minecraft.class)
public abstract class MobOverlayGlowMixin {
	@Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
	private void dorneno$outlineTarget(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		if (SafeRuntime.isDisabled("mixin:MobOverlayGlowMixin")) {
			return;
		}
		try {
			if (NewFeatures.outlined(entity)) {
				// Only a true result is forced. For any other entity the vanilla check still
				// decides, so entities that glow normally keep glowing.
				cir.setReturnValue(true);
			}
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:MobOverlayGlowMixin", dorneno$error);
		}
	}
}
