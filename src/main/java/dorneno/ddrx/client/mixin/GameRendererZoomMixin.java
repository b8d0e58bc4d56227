/*
 * Lets ZoomFovController override the field of view the camera calculates. It also tells
 * ZoomFovMixinBridge that the mixin was applied and that the hook has actually run.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.compat.zoom.ZoomFovMixinBridge;
import dorneno.ddrx.client.module.impl.ZoomFovController;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Camera.class)
public abstract class GameRendererZoomMixin {
    static {
        // A mixin's static initializer runs with the target class's initialization, so this flag
        // marks the mixin as applied.
        ZoomFovMixinBridge.mixinPresent = true;
    }

    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void dorneno$worldFov(float partialTicks, CallbackInfoReturnable<Float> cir) {
        if (SafeRuntime.isDisabled("mixin:GameRendererZoomMixin")) {
            return;
        }
        try {
            ZoomFovMixinBridge.hookActive = true;
            float fov = ZoomFovController.renderFov(cir.getReturnValueF());
            // A negative result means keep the vanilla value: -1 leaves the field of view alone,
            // while 30.0 replaces it.
            if (fov >= 0.0f) {
                cir.setReturnValue(fov);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GameRendererZoomMixin", dorneno$error);
        }
    }
}
