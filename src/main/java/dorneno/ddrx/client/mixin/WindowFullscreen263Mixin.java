/*
 * Implements the fullscreen manager on the game window. It reads the mode from two shadowed window
 * flags and applies a new mode through the window's private setMode. Each change also writes the
 * fullscreen options and can save the chosen mode to the mod config.
 */
package dorneno.ddrx.client.mixin;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;

import dorneno.ddrx.client.compat.fullscreen.FullscreenManager;
import dorneno.ddrx.client.compat.fullscreen.FullscreenMode;
import dorneno.ddrx.client.config.ConfigManager;

/**
 * Implements {@link FullscreenManager} on {@link Window}, whose fullscreen state is held in
 * {@code fullscreenRequested} (is fullscreen on?) and {@code exclusiveFullscreen} (exclusive vs
 * borderless). The mode is applied by calling the private {@code setMode()} through an
 * {@code @Invoker}.
 */
@Mixin(Window.class)
public abstract class WindowFullscreen263Mixin implements FullscreenManager {

    @Shadow private boolean fullscreenRequested;
    @Shadow private boolean exclusiveFullscreen;

    /** The window's private {@code setMode()}. */
    @Invoker("setMode")
    protected abstract void dorneno$applyNativeMode();

    @Override
    public FullscreenMode mode() {
        // Exclusive is ignored while fullscreen is off, so both flag combinations with fullscreen
        // off read as OFF.
        if (!fullscreenRequested) {
            return FullscreenMode.OFF;
        }
        return exclusiveFullscreen ? FullscreenMode.EXCLUSIVE : FullscreenMode.BORDERLESS;
    }

    @Override
    public void setFullscreenMode(FullscreenMode mode) {
        // The default call persists the mode and skips the native re-apply when the window is
        // already in that mode.
        setFullscreenMode(mode, true, false);
    }

    @Override
    public void setFullscreenMode(FullscreenMode mode, boolean persist) {
        setFullscreenMode(mode, persist, false);
    }

    @Override
    public void setFullscreenMode(FullscreenMode mode, boolean persist, boolean force) {
        Window window = (Window) (Object) this;
        // Without force, an unchanged mode skips the native re-apply. The options and config below
        // are still written.
        if (force || mode() != mode) {
            window.setFullscreen(mode != FullscreenMode.OFF);
            window.setExclusiveFullscreen(mode == FullscreenMode.EXCLUSIVE);
            dorneno$applyNativeMode();
        }
        // Options can be null during early startup. The guard keeps the mode change from failing
        // then.
        Options options = Minecraft.getInstance().options;
        if (options != null) {
            options.fullscreen().set(mode != FullscreenMode.OFF);
            options.exclusiveFullscreen().set(mode == FullscreenMode.EXCLUSIVE);
        }
        if (persist) {
            // The enum name is stored, for example "BORDERLESS".
            ConfigManager.get().savedFullscreenMode = mode.name();
            ConfigManager.save();
        }
    }

    @Override
    public void reassertBorderlessPlacement() {
        // Re-applies setMode only for borderless, so calling this method has no effect in OFF or
        // EXCLUSIVE mode.
        if (mode() == FullscreenMode.BORDERLESS) {
            dorneno$applyNativeMode();
        }
    }
}
