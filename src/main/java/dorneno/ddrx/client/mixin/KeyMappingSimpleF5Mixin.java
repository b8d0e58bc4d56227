/*
 * The check runs at the head of consumeClick for every key mapping, and only the
 * perspective-toggle binding is affected. When SafeRuntime has the mixin disabled, or the check
 * throws, the original method runs untouched.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.module.impl.SimpleF5Module;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Гасит нативное переключение перспективы: {@code consumeClick()} для keyTogglePerspective
 * возвращает false, пока переключение берёт на себя {@link SimpleF5Module}.
 */
@Mixin(KeyMapping.class)
public abstract class KeyMappingSimpleF5Mixin {
    @Inject(method = "consumeClick", at = @At("HEAD"), cancellable = true)
    private void dorneno$suppressVanillaPerspective(CallbackInfoReturnable<Boolean> cir) {
        if (SafeRuntime.isDisabled("mixin:KeyMappingSimpleF5Mixin")) {
            return;
        }
        try {
            KeyMapping self = (KeyMapping) (Object) this;
            // This is an identity comparison against the live options instance. Any other key
            // mapping, or the perspective key while the module is not suppressing, falls through
            // to vanilla. Setting false cancels the original body, so the pending click is not
            // consumed here.
            if (self == Minecraft.getInstance().options.keyTogglePerspective && SimpleF5Module.suppressesVanillaPerspective()) {
                cir.setReturnValue(false);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:KeyMappingSimpleF5Mixin", dorneno$error);
        }
    }
}
