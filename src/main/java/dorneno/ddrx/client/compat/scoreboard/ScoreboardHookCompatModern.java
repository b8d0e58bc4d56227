/*
 * Replaces the renderer of the scoreboard sidebar HUD layer with a wrapper. On each frame the
 * wrapper skips vanilla drawing when the custom scoreboard module is enabled and available, and
 * otherwise calls the original renderer.
 */
package dorneno.ddrx.client.compat.scoreboard;

import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomScoreboardModule;
import dorneno.ddrx.platform.ClientEvents;

/**
 * NeoForge GUI layers - the scoreboard is the SCOREBOARD_SIDEBAR layer. Wrapping that id replaces
 * the scoreboard layer's renderer directly with a passthrough-or-skip decision.
 */
public final class ScoreboardHookCompatModern implements ScoreboardHookCompat {

    /**
     * The flag is static, so all instances share it; isSupported stays false until install has
     * wrapped the layer.
     */
    private static volatile boolean installed;

    @Override
    public boolean isSupported() {
        return installed;
    }

    @Override
    public void install() {
        // Stops the layer from being wrapped twice.
        if (installed) return;

        ClientEvents.wrapHudLayer(VanillaGuiLayers.SCOREBOARD_SIDEBAR, original -> (graphics, deltaTracker) -> {
            OverlayModule module = OverlayModuleRegistry.get("custom_scoreboard").orElse(null);
            if (module != null) {
                ModuleConfig cfg = module.config();
                // ensureDefaults runs before cfg.enabled is read.
                CustomScoreboardModule.ensureDefaults(cfg);
                if (cfg.enabled && module.availability().isAvailable()) return;
            }
            original.render(graphics, deltaTracker);
        });

        // Set only after wrapHudLayer returns, so an exception there leaves the hook uninstalled.
        installed = true;
        DorneNo.LOGGER.debug("[DorneNo] Scoreboard HUD hook installed (GUI layer).");
    }
}
