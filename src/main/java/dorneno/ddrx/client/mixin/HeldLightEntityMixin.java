/*
 * Passes the block light level an entity renderer computes through HeldLight.blockLight, so held
 * light can adjust how bright entities render.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.features.HeldLight;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(EntityRenderer.class)
public abstract class HeldLightEntityMixin {
    @ModifyReturnValue(method = "getBlockLightLevel", at = @At("RETURN"), require = 0, expect = 0)
    private int dorneno$heldLight(int light, Entity entity, BlockPos pos) {
        if (SafeRuntime.isDisabled("mixin:HeldLightEntityMixin")) {
            return light;
        }
        try {
            return HeldLight.blockLight(light, pos);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:HeldLightEntityMixin", dorneno$error);
            return light;
        }
    }
}
