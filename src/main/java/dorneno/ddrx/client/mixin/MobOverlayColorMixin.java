/*
 * Replaces an entity's team color with NewFeatures' outline color whenever NewFeatures reports
 * that entity as outlined; otherwise the vanilla color is kept.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.features.NewFeatures;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Entity.class)
public abstract class MobOverlayColorMixin {
	/**
	 * With require = 0 and expect = 0, the game still loads if Mixin finds no getTeamColor target;
	 * the hook then never runs.
	 */
	@Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
	private void dorneno$outlineColor(CallbackInfoReturnable<Integer> cir) {
		if (SafeRuntime.isDisabled("mixin:MobOverlayColorMixin")) {
			return;
		}
		try {
			if (NewFeatures.outlined((Entity) (Object) this)) {
				cir.setReturnValue(NewFeatures.outlineColor());
			}
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:MobOverlayColorMixin", dorneno$error);
		}
	}
}
