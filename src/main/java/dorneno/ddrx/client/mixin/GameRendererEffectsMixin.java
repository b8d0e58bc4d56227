package dorneno.ddrx.client.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.compat.motionblur.MotionBlurCompats;
import dorneno.ddrx.client.render.motionblur.MotionBlurSystem26;
import dorneno.ddrx.client.render.visual.ColorGrade;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Runs the world post effects each frame: the camera motion is captured as the frame starts, and
 * motion blur and the colour grade are drawn once the world is rendered, before the GUI.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererEffectsMixin {
    /**
     * At HEAD of render, so the motion is captured before any of this frame is drawn.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void dorneno$captureMotion(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:GameRendererEffectsMixin")) return;
        try {
            MotionBlurSystem26.capture((GameRenderer) (Object) this, advanceGameTime);
        } catch (Throwable throwable) {
            SafeRuntime.report("mixin:GameRendererEffectsMixin", throwable);
        }
    }

    /**
     * With require = 0, a missing renderLevel skips the post effects instead of failing the load.
     */
    @Inject(method = "renderLevel", at = @At("RETURN"), require = 0)
    private void dorneno$applyPostEffects(DeltaTracker deltaTracker, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:GameRendererEffectsMixin")) return;
        try {
            // Motion blur is drawn before the colour grade, so the grade applies to the blurred
            // image.
            MotionBlurCompats.get().applyFrame();
            ColorGrade.applyFrame();
        } catch (Throwable throwable) {
            SafeRuntime.report("mixin:GameRendererEffectsMixin", throwable);
        }
    }
}
