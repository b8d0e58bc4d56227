/*
 * Replaces the first int argument of setupFog with the value AdaptiveViewDistance.forFog returns
 * for it, so fog follows the adaptive view distance. When the mixin is disabled or the call
 * throws, the original value passes through unchanged.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import dorneno.ddrx.client.module.impl.adaptivechunks.AdaptiveViewDistance;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(FogRenderer.class)
public abstract class FogRendererAdaptiveMixin {
    /**
     * argsOnly limits matching to parameters, and ordinal 0 picks the first int among them.
     */
    @ModifyVariable(
            method = "setupFog",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private int dorneno$adaptiveFogDistance(int renderDistance) {
        if (SafeRuntime.isDisabled("mixin:FogRendererAdaptiveMixin")) {
            return renderDistance;
        }
        try {
            return AdaptiveViewDistance.forFog(renderDistance);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:FogRendererAdaptiveMixin", dorneno$error);
            return renderDistance;
        }
    }
}
