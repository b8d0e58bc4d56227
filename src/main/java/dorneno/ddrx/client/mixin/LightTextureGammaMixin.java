/*
 * Overrides lightmap brightness with a gamma value from the active GammaCompats implementation.
 * After LightmapRenderStateExtractor.extract fills the render state, a non-null override replaces
 * brightness, but only when the state is marked as needing an update. The static flag is set once,
 * when the target class initializes, because Mixin merges static initializers into the target's.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.compat.gamma.GammaCompatModern;
import dorneno.ddrx.client.compat.gamma.GammaCompats;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(LightmapRenderStateExtractor.class)
public abstract class LightTextureGammaMixin {
    static {
        GammaCompatModern.mixinApplied = true;
    }

    @Inject(method = "extract", at = @At("RETURN"))
    private void dorneno$overrideBrightness(LightmapRenderState renderState, float partialTicks, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:LightTextureGammaMixin")) {
            return;
        }
        try {
            Double override = GammaCompats.get().getOverride();
            if (override != null && renderState.needsUpdate) {
                // Negative overrides clamp to zero, so -0.5 becomes 0.0f; values above 1 pass
                // through unchanged.
                renderState.brightness = Math.max(0.0f, override.floatValue());
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:LightTextureGammaMixin", dorneno$error);
        }
    }
}
