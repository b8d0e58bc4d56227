/*
 * Lets WorldLook replace the client clock's total tick count: after vanilla computes it, the value
 * goes through WorldLook.dayTime whenever overridesTime is on. With require and expect at 0, the
 * hook is skipped if its target is missing.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.ClientClockManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.features.WorldLook;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(ClientClockManager.class)
public abstract class DayNightMixin {
    @Inject(method = "getTotalTicks", at = @At("RETURN"), cancellable = true, require = 0, expect = 0)
    private void dorneno$dayTime(CallbackInfoReturnable<Long> cir) {
        if (SafeRuntime.isDisabled("mixin:DayNightMixin")) return;
        try {
            if (WorldLook.overridesTime()) {
                // The vanilla total is read as a primitive long and passed in, so dayTime can
                // derive its result from it.
                cir.setReturnValue(WorldLook.dayTime(cir.getReturnValueJ()));
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:DayNightMixin", dorneno$error);
        }
    }
}
