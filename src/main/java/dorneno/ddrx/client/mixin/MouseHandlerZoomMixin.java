/*
 * Scales the mouse movement accumulated since the last frame by ZoomFovController's sensitivity
 * multiplier. This happens at the head of handleAccumulatedMovement, before the MouseHandler turns
 * that movement into camera rotation. Both axes are scaled through accessor methods, so looking
 * around changes speed while the multiplier differs from 1.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.mixin.accessor.MouseHandlerAccessor;
import dorneno.ddrx.client.module.impl.ZoomFovController;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerZoomMixin {
	@Inject(method = "handleAccumulatedMovement", at = @At("HEAD"))
	private void dorneno$scaleLookInputForZoom(CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:MouseHandlerZoomMixin")) {
			return;
		}
		try {
			float multiplier = ZoomFovController.sensitivityMultiplier();
			// A multiplier of exactly 1 would change nothing, so the accessor reads and writes are
			// skipped.
			if (multiplier == 1.0F) {
				return;
			}
			// This cast relies on MouseHandlerAccessor being applied to the same MouseHandler
			// class.
			MouseHandlerAccessor mouse = (MouseHandlerAccessor) this;
			// X and Y are scaled by the same factor, so the direction of movement is kept. For
			// example, a multiplier of 0.25 turns an accumulated dx of 40 into 10.
			mouse.dorneno$setAccumulatedDX(mouse.dorneno$getAccumulatedDX() * multiplier);
			mouse.dorneno$setAccumulatedDY(mouse.dorneno$getAccumulatedDY() * multiplier);
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:MouseHandlerZoomMixin", dorneno$error);
		}
	}
}
