/*
 * Shows the player's block coordinates on the death screen. After the screen's init, the local
 * player's position is floored to whole numbers and stored as a translatable text. After each
 * render-state pass, that text is drawn centered below the vanilla content. The stored field is
 * the only state the two hooks share, so nothing is drawn until init has run with a player
 * present. Both hooks return early when the mixin key is disabled, and report any thrown error
 * instead of letting it escape.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.VanillaMenuStyle;

@Mixin(DeathScreen.class)
public abstract class DeathScreenMixin extends Screen {
    /**
     * Set once and then kept, so a repeated init of the same screen shows the first captured
     * position rather than a later one.
     */
    @Unique
    private Component dorneno$deathLocation;

    /**
     * Exists only so the class can extend Screen and reach its font and width fields.
     */
    protected DeathScreenMixin() {
        super(Component.empty());
    }

    @Inject(method = "init", at = @At("RETURN"), require = 0, expect = 0)
    private void dorneno$captureDeathLocation(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:DeathScreenMixin")) {
            return;
        }
        try {
            LocalPlayer player = Minecraft.getInstance().player;
            // Without a player there is nothing to capture.
            if (player == null || this.dorneno$deathLocation != null) {
                return;
            }
            // Flooring matches block coordinates for negatives too: -0.5 floors to -1, while a
            // plain int cast would give 0.
            int x = (int) Math.floor(player.getX());
            int y = (int) Math.floor(player.getY());
            int z = (int) Math.floor(player.getZ());
            this.dorneno$deathLocation = Component.translatable("dorneno.death.location", x, y, z);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:DeathScreenMixin", dorneno$error);
        }
    }

    @Inject(method = "extractRenderState", at = @At("RETURN"), require = 0, expect = 0)
    private void dorneno$drawDeathLocation(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:DeathScreenMixin")) {
            return;
        }
        try {
            if (this.dorneno$deathLocation == null || !VanillaMenuStyle.enabled()) {
                return;
            }

            // Drawn on a fixed row 112 pixels from the top, centered at half the screen width.
            gfx.centeredText(this.font, this.dorneno$deathLocation, this.width / 2, 112, -1841172);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:DeathScreenMixin", dorneno$error);
        }
    }
}
