package dorneno.ddrx.client.compat.statuseffects;

import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.platform.ClientEvents;

/**
 * Modern implementation: the platform GUI layer wrap
 * ({@link ClientEvents#wrapHudLayer}) around {@code VanillaGuiLayers.EFFECTS}.
 * The wrapper skips the vanilla render exactly when the DorneNo effects overlay
 * is enabled and available.
 */
public final class StatusEffectsHookCompatModern implements StatusEffectsHookCompat {

    /**
     * Static, so every instance shares one installed state and the hook is wrapped at most once
     * per process.
     */
    private static volatile boolean installed;

    @Override
    public boolean isSupported() {
        return installed;
    }

    @Override
    public void install() {
        if (installed) {
            return;
        }
        // The wrapper runs every frame, so the effects module and its config are looked up fresh
        // each time; turning the overlay off restores vanilla icons without reinstalling.
        ClientEvents.wrapHudLayer(VanillaGuiLayers.EFFECTS, original -> (layer, partialTick) -> {
            OverlayModule effects = OverlayModuleRegistry.get("effects").orElse(null);
            if (effects != null) {
                ModuleConfig cfg = effects.config();
                if (cfg.enabled && effects.availability().isAvailable()) {
                    return;
                }
            }
            original.render(layer, partialTick);
        });
        // Set only after the wrap call returns, so a failed wrap leaves isSupported false and a
        // later install may try again.
        installed = true;
        DorneNo.LOGGER.debug("[DorneNo] Status-effects HUD hook installed (GUI layer).");
    }
}
