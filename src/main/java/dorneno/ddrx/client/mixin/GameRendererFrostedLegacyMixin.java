package dorneno.ddrx.client.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Frees the screen-blur slot at the start of every rendered frame, so each frame may spend its one blur
 * again, on a menu backdrop or on the frosted panels.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererFrostedLegacyMixin {
    @Inject(method = "render", at = @At("HEAD"))
    private void dorneno$beginFrostedFrame(CallbackInfo ci) {
        // When the mixin is switched off, the slot is never freed and stays used after the first blur.
        if (SafeRuntime.isDisabled("mixin:GameRendererFrostedLegacyMixin")) return;
        try {
            ScreenBlurSlot.beginFrame();
        } catch (Throwable throwable) {
            SafeRuntime.report("mixin:GameRendererFrostedLegacyMixin", throwable);
        }
    }
}
