/*
 * Hooks three HUD draws in Gui at their start. When the crosshair, scoreboard or effects overlay
 * module is enabled, the vanilla draw is cancelled. For the crosshair, the module's own crosshair
 * is drawn instead, centred and scaled, and only in first person. Each hook first checks
 * SafeRuntime's switch and reports any throwable to it rather than letting it escape, so a failure
 * before the cancel leaves the vanilla draw in place.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CrosshairModule;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Gui.class)
public abstract class LegacyHudHooksMixin {

    /**
     * A module id the registry does not know counts as disabled, so vanilla keeps drawing.
     */
    private static boolean enabled(String id) {
        OverlayModule module = OverlayModuleRegistry.byId(id);
        return module != null && module.config().enabled;
    }

    @Inject(method = "renderCrosshair", at = @At("HEAD"), cancellable = true)
    private void dorneno$crosshair(GuiGraphics context, DeltaTracker ticks, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:LegacyHudHooksMixin")) return;
        try {
        if (!enabled("crosshair")) return;
        // The cancel comes before the camera check, so in third person no crosshair is drawn at
        // all, neither the vanilla one nor the module's.
        ci.cancel();
        if (!Minecraft.getInstance().options.getCameraType().isFirstPerson()) return;
        ModuleConfig cfg = OverlayModuleRegistry.byId("crosshair").config();
        context.pose().pushPose();
        try {
            // The origin moves to the screen centre before scaling, so drawForHud at (0,0) draws
            // centred and cfg.scale grows it about that centre; a 320x240 GUI puts the origin at
            // (160,120).
            context.pose().translate(context.guiWidth() / 2.0f, context.guiHeight() / 2.0f, 0.0f);
            context.pose().scale(cfg.scale, cfg.scale, 1.0f);
            CrosshairModule.drawForHud(context, 0, 0, cfg);
        } finally {
            context.pose().popPose();
        }
        } catch (Throwable throwable) {
            SafeRuntime.report("mixin:LegacyHudHooksMixin", throwable);
        }
    }

    @Inject(method = "renderScoreboardSidebar", at = @At("HEAD"), cancellable = true)
    private void dorneno$scoreboard(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:LegacyHudHooksMixin")) return;
        try {
        // This only suppresses the vanilla sidebar; nothing is drawn here in its place.
        if (enabled("scoreboard")) ci.cancel();
        } catch (Throwable throwable) {
            SafeRuntime.report("mixin:LegacyHudHooksMixin", throwable);
        }
    }

    @Inject(method = "renderEffects", at = @At("HEAD"), cancellable = true)
    private void dorneno$effects(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:LegacyHudHooksMixin")) return;
        try {
        if (enabled("effects")) ci.cancel();
        } catch (Throwable throwable) {
            SafeRuntime.report("mixin:LegacyHudHooksMixin", throwable);
        }
    }
}
