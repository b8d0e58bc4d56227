package dorneno.ddrx.client.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Advances the frosted-glass and screen-blur frame counters at the start of every rendered frame, so the
 * frosted backdrop is captured again on the first frosted panel of each frame.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererFrostedLegacyMixin {
    @Inject(method = "render", at = @At("HEAD"))
    private void dorneno$beginFrostedFrame(CallbackInfo ci) {
        // When the mixin is switched off, neither counter advances, so frosted panels keep reusing
        // the last captured backdrop.
        if (SafeRuntime.isDisabled("mixin:GameRendererFrostedLegacyMixin")) return;
        try {
            ScreenBlurSlot.beginFrame();
        } catch (Throwable throwable) {
            SafeRuntime.report("mixin:GameRendererFrostedLegacyMixin", throwable);
        }
    }
}
