/*
 * Puts the game window into borderless fullscreen through FullscreenManager when the module is
 * enabled and the window has been flagged ready. markWindowReady sets a flag shared by all
 * instances. After that, tick calls applyIfEnabled until one application succeeds while the module
 * is enabled. Turning the module off clears the per-instance flag, so the next enable applies
 * again.
 */
package dorneno.ddrx.client.module.impl;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.compat.fullscreen.FullscreenCompats;
import dorneno.ddrx.client.compat.fullscreen.FullscreenManager;
import dorneno.ddrx.client.compat.fullscreen.FullscreenMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;

// Hidden module that switches the window to borderless fullscreen once the window is ready.
public final class AutoBorderlessFullscreenModule extends OverlayModule {
    /**
     * The flag is static, so one markWindowReady call covers every instance. Nothing here ever
     * sets it back to false.
     */
    private static boolean windowReady;
    /**
     * This is true once borderless has been applied during the current enabled stretch. It stops
     * tick from switching again on every tick.
     */
    private boolean appliedWhileEnabled;

    public AutoBorderlessFullscreenModule() {
        super("auto_borderless_fullscreen");
    }

    // Until this is called, ticks do nothing.
    public static void markWindowReady() {
        windowReady = true;
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.auto_borderless_fullscreen.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.auto_borderless_fullscreen.description");
    }

    @Override
    public ModuleAvailability availability() {
        // The module is reported unavailable when the fullscreen compat layer says this game
        // version is unsupported.
        if (!FullscreenCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(Component.translatable("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
        // Not a HUD element; nothing to draw.
    }

    @Override
    public void tick() {
        if (!config().enabled) {
            // Allow re-apply when the user turns the module on again.
            appliedWhileEnabled = false;
            return;
        }
        // Apply once the window is ready.
        if (windowReady && !appliedWhileEnabled) {
            applyIfEnabled();
        }
    }

    public void applyIfEnabled() {
        // These guards let outside callers invoke this at any time without forcing fullscreen
        // while the module is disabled or the window is not ready.
        if (!config().enabled || !windowReady) {
            return;
        }
        if (!FullscreenCompats.get().isSupported()) {
            // Leaving the flag false means tick tries again on every later tick while the module
            // stays enabled.
            appliedWhileEnabled = false;
            return;
        }
        FullscreenManager mgr = FullscreenManager.get();
        // Already borderless: re-assert the placement instead of switching modes.
        if (mgr.mode() == FullscreenMode.BORDERLESS) {
            mgr.reassertBorderlessPlacement();
        } else {
            mgr.setFullscreenMode(FullscreenMode.BORDERLESS, false, true);
        }
        // The flag is set after either branch, so tick stops calling until the module is disabled
        // and enabled again.
        appliedWhileEnabled = true;
    }
}
