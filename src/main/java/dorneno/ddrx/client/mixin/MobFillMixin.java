/*
 * Marks living entities whose render state should be drawn as filled and changes their overlay
 * coordinates. During LivingEntityRenderer.extractRenderState, the flag from NewFeatures.filled is
 * stored on the render state through the MobFillFlag interface. getOverlayCoords later reads the
 * flag back from the same state, so the extract hook must run first for the flag to be current.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.features.MobFillFlag;
import dorneno.ddrx.client.features.NewFeatures;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(LivingEntityRenderer.class)
public abstract class MobFillMixin {
    /**
     * Runs at TAIL, after vanilla has filled the state. The cast works because MobFillState adds
     * MobFillFlag to LivingEntityRenderState.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"), require = 0)
    private void dorneno$markFill(LivingEntity entity, LivingEntityRenderState state, float partialTicks, CallbackInfo ci) {
        ((MobFillFlag) state).dorneno$setFilled(NewFeatures.filled(entity));
    }

    /* For a filled mob without the red hurt overlay, only the low 16 bits of the packed overlay coords are kept. */
    @ModifyReturnValue(method = "getOverlayCoords", at = @At("RETURN"), require = 0, expect = 0)
    private static int dorneno$fillOverlay(int packed, LivingEntityRenderState state, float whiteOverlayProgress) {
        if (SafeRuntime.isDisabled("mixin:MobFillMixin")) return packed;
        try {
            // Example: packed 0x000A0003 becomes 0x00000003, while a state showing the red hurt
            // overlay keeps all its bits.
            return ((MobFillFlag) state).dorneno$filled() && !state.hasRedOverlay ? packed & 0xFFFF : packed;
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:MobFillMixin", dorneno$error);
            return packed;
        }
    }
}
