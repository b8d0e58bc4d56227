package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.features.HeldLight;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Raises the packed light vanilla gives a block position (terrain and block entities) when a held light is
 * near it; with Sodium, terrain goes through HeldLightSodiumMixin instead.
 */
@Mixin(LevelRenderer.class)
public abstract class HeldLightTerrainMixin {
    // Both getLightCoords overloads take the position as their only BlockPos argument.
    @ModifyReturnValue(method = "getLightCoords", at = @At("RETURN"), require = 0, expect = 0)
    private static int dorneno$heldLight(int packed, @Local(argsOnly = true) BlockPos pos) {
        // When disabled or on error, vanilla's packed light is returned unchanged, so terrain is
        // still lit as vanilla lights it.
        if (SafeRuntime.isDisabled("mixin:HeldLightTerrainMixin")) {
            return packed;
        }
        try {
            return HeldLight.packed(packed, pos);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:HeldLightTerrainMixin", dorneno$error);
            return packed;
        }
    }
}
