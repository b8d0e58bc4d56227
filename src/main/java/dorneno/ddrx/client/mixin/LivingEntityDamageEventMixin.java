/*
 * Forwards each damage event a living entity handles to PvpFeatures.onDamageEvent, before vanilla
 * processing runs. There is no SafeRuntime switch here: runtime exceptions and linkage errors are
 * swallowed silently, while other errors still propagate into the game.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.features.PvpFeatures;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDamageEventMixin {
    @Inject(method = "handleDamageEvent", at = @At("HEAD"), require = 0, expect = 0)
    private void dorneno$damageEvent(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        try {
            PvpFeatures.onDamageEvent(self, source);
        } catch (RuntimeException | LinkageError ignored) {
        }
    }
}
