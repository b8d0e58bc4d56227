/*
 * Adds drawing at the end of the hud's food bar: when the "saturation" module config is enabled,
 * SaturationModule.drawHud draws with the same right edge, row y and player the food bar used. A
 * SaturationHudMixin kill switch skips the hook, and any throwable is reported instead of breaking
 * hud rendering.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.module.impl.SaturationModule;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Hud.class)
public abstract class SaturationHudMixin {
    @Inject(
            method = "extractFood",
            at = @At("TAIL")
    )
    private void dorneno$saturation(GuiGraphicsExtractor g, Player player, int y, int right, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:SaturationHudMixin")) return;
        try {
            if (ConfigManager.get().moduleConfig("saturation").enabled)
                SaturationModule.drawHud(g, right, y, player);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:SaturationHudMixin", dorneno$error);
        }
    }
}
