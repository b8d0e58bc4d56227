/*
 * Replaces Minecraft.pauseGame by opening a PauseScreen built with true. Vanilla pauseGame still
 * runs when a screen is already open, when the config asks for the classic pause screen, or when
 * the mixin is disabled. The minorPause argument is not consulted.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Minecraft.class)
public abstract class MinecraftPauseScreenMixin {
    @Inject(method = "pauseGame", at = @At("HEAD"), cancellable = true)
    private void dorneno$openStyledPauseScreen(boolean minorPause, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:MinecraftPauseScreenMixin")) return;
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.gui.screen() != null) return;
            if (ConfigManager.get().useClassicPauseScreen) return;
            // The screen is set before cancelling, so if setScreen throws, the catch reports it
            // and vanilla pauseGame still runs.
            minecraft.gui.setScreen(new PauseScreen(true));
            ci.cancel();
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:MinecraftPauseScreenMixin", dorneno$error);
        }
    }
}
