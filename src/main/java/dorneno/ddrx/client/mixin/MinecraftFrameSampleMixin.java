/*
 * After each Minecraft.runTick, records one frame in FrameTimeSampler and then counts it in
 * PerfCounter, so both see the same frames. If the sampler throws, the PerfCounter call is skipped
 * for that frame and the error is reported.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.hud.PerfCounter;
import dorneno.ddrx.client.module.impl.adaptivechunks.FrameTimeSampler;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Minecraft.class)
public abstract class MinecraftFrameSampleMixin {
    @Inject(method = "runTick", at = @At("TAIL"))
    private void dorneno$sampleFrameTime(boolean tick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:MinecraftFrameSampleMixin")) return;
        try {
            FrameTimeSampler.recordFrame();
            PerfCounter.frame();
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:MinecraftFrameSampleMixin", dorneno$error);
        }
    }
}
