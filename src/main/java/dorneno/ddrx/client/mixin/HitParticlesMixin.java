/*
 * At the start of each client attack call, reports the target to NewFeatures and then to
 * PvpFeatures. Unlike the other hooks, it has no disable check, and runtime and linkage errors are
 * dropped without being reported.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.features.NewFeatures;
import dorneno.ddrx.client.features.PvpFeatures;

@Mixin(MultiPlayerGameMode.class)
public abstract class HitParticlesMixin {
    @Inject(method = "attack", at = @At("HEAD"), require = 0, expect = 0)
    private void dorneno$hitParticles(Player player, Entity target, CallbackInfo ci) {
        try {
            NewFeatures.onAttack(target);
            // If NewFeatures throws, this call is skipped for that attack.
            PvpFeatures.onAttack(target);
        } catch (RuntimeException | LinkageError ignored) {
        }
    }
}
