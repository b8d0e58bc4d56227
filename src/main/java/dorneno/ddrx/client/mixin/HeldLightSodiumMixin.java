/*
 * Applies the same held-light adjustment to brightness lookups in Sodium's LevelSlice. Pseudo lets
 * the mixin load even when that class is not present.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.features.HeldLight;
import dorneno.ddrx.client.safety.SafeRuntime;

@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.world.LevelSlice", remap = false)
public abstract class HeldLightSodiumMixin {
    /**
     * Two method names are listed so the hook matches whichever one the class carries; remap is
     * off, so they are used exactly as written.
     */
    @ModifyReturnValue(
            method = {"getBrightness", "method_8314"},
            at = @At("RETURN"),
            require = 0,
            expect = 0
    )
    private int dorneno$heldLight(int light, LightLayer layer, BlockPos pos) {
        if (SafeRuntime.isDisabled("mixin:HeldLightSodiumMixin")) {
            return light;
        }
        try {
            // Only the block light layer is changed; sky light passes through.
            return layer == LightLayer.BLOCK ? HeldLight.blockLight(light, pos) : light;
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:HeldLightSodiumMixin", dorneno$error);
            return light;
        }
    }
}
