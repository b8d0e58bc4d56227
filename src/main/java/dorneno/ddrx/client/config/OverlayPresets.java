/*
 * Keeps the global overlay preset and the per-module render styles of HUD modules in step. apply
 * stamps one style onto every HUD module. markCustomIfMixed and onModuleRenderStyleChanged switch
 * the preset to CUSTOM as soon as a module disagrees with it. None of these methods ever switches
 * the preset back from CUSTOM.
 */
package dorneno.ddrx.client.config;

import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** Applies a bulk {@link RenderStyle} to every HUD module. */
public final class OverlayPresets {
    private OverlayPresets() {
    }

    public static void apply(OverlayStylePreset preset) {
        // CUSTOM maps to null, so applying it leaves every module unchanged.
        RenderStyle style = preset.styleOrNull();
        if (style == null) {
            return;
        }
        // Modules that are not HUD elements keep their own style.
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            if (module.isHudElement()) {
                module.config().renderStyle = style;
            }
        }
    }

    /** Switch preset to {@link OverlayStylePreset#CUSTOM} when modules disagree. */
    public static void markCustomIfMixed() {
        DorneNoConfig config = ConfigManager.get();
        if (config.overlayStylePreset == OverlayStylePreset.CUSTOM) {
            return;
        }
        RenderStyle expected = config.overlayStylePreset.styleOrNull();
        if (expected == null) {
            return;
        }
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            if (!module.isHudElement()) {
                continue;
            }
            // Enum constants compare by identity. A single mismatching HUD module is enough to
            // flip the preset.
            if (module.config().renderStyle != expected) {
                config.overlayStylePreset = OverlayStylePreset.CUSTOM;
                return;
            }
        }
    }

    /** Call after any per-module render-style change. */
    public static void onModuleRenderStyleChanged(RenderStyle newStyle) {
        DorneNoConfig config = ConfigManager.get();
        RenderStyle expected = config.overlayStylePreset.styleOrNull();
        if (expected == null) {
            return;
        }
        // Only the new style is compared with the preset, not every module. Under CUSTOM the
        // method returned earlier, because expected was null.
        if (newStyle != expected) {
            config.overlayStylePreset = OverlayStylePreset.CUSTOM;
        }
    }
}
