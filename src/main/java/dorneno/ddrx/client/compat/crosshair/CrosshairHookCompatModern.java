/*
 * Replaces the crosshair HUD layer with one that draws the DorneNo crosshair module when it exists
 * and is enabled, and otherwise falls back to the vanilla renderer. The wrapper runs on every HUD
 * render, so module lookups and config reads happen each frame and config changes apply at once.
 */
package dorneno.ddrx.client.compat.crosshair;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CrosshairModule;
import dorneno.ddrx.platform.ClientEvents;

public final class CrosshairHookCompatModern implements CrosshairHookCompat {
    /**
     * Static, so one install covers every instance; isSupported stays false until install has run.
     */
    private static volatile boolean installed;

    @Override
    public boolean isSupported() {
        return installed;
    }

    @Override
    public void install() {
        // Stops the layer being wrapped twice, which would stack replacement renderers.
        if (installed) return;

        ClientEvents.wrapHudLayer(VanillaGuiLayers.CROSSHAIR, original -> (layerGraphics, tickCounter) -> {
            // Tylko FIRST_PERSON: w innych trybach kamery crosshair nie jest renderowany.
            if (Minecraft.getInstance().options.getCameraType() != CameraType.FIRST_PERSON) {
                return;
            }
            // A missing or disabled module hands the frame back to the vanilla crosshair.
            OverlayModule module = OverlayModuleRegistry.get("crosshair").orElse(null);
            if (module == null) {
                original.render(layerGraphics, tickCounter);
                return;
            }
            ModuleConfig cfg = module.config();
            if (!cfg.enabled) {
                original.render(layerGraphics, tickCounter);
                return;
            }

            int cx = layerGraphics.guiWidth() / 2;
            int cy = layerGraphics.guiHeight() / 2;
            // With scale 2 on a 640x360 GUI, the origin moves to (320,180) and the shape is drawn
            // at (0,0), so it grows around the screen centre instead of drifting.
            if (cfg.scale != 1.0f) {
                layerGraphics.pose().pushMatrix();
                layerGraphics.pose().translate(cx, cy);
                layerGraphics.pose().scale(cfg.scale, cfg.scale);
                CrosshairModule.drawForHud(layerGraphics, 0, 0, cfg);
                layerGraphics.pose().popMatrix();
            } else {
                CrosshairModule.drawForHud(layerGraphics, cx, cy, cfg);
            }
            // Celowo nie wołamy original.render — anulujemy wanilla crosshair.
        });
        // Set only after wrapping returns, so a throw from wrapHudLayer leaves the hook reported
        // as unsupported.
        installed = true;
        DorneNo.LOGGER.debug("[DorneNo] Crosshair HUD hook installed (GUI layer).");
    }
}
