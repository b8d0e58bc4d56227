/*
 * Runs once per HUD frame. It first advances the shared animation and auto-walk state. When the
 * in-game HUD is visible, it draws waypoint markers, labels and PvP features, then measures each
 * enabled, available, positionable module that uses the shared pass. The measured modules are laid
 * out together, all backgrounds are drawn in one go, and then each module's content is drawn
 * clipped to its panel. Each module's measure and draw goes through SafeRuntime under its own
 * feature key, so one failing module can be disabled without stopping the others.
 */
package dorneno.ddrx.client.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.features.NewFeatures;
import dorneno.ddrx.client.features.PvpFeatures;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.customchat.CustomChatRenderer;
import dorneno.ddrx.client.navigation.AutoWalk;
import dorneno.ddrx.client.navigation.WaypointHudMarkers;
import dorneno.ddrx.client.navigation.WaypointLabels;
import dorneno.ddrx.client.render.OverlayPanelAnimator;
import dorneno.ddrx.client.render.OverlayPanelLayout;
import dorneno.ddrx.client.render.PanelRenderer;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.ThemedText;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * Draws enabled overlay modules during the vanilla game HUD.
 */
public final class DorneNoHudElement {
    public void extractRenderState(GuiGraphicsExtractor gfx, DeltaTracker tickCounter) {
        // Zero means that timing is off, and the finally block checks for it before adding to
        // PerfCounter.
        long perfStart = PerfCounter.enabled() ? System.nanoTime() : 0L;
        try {
            renderOverlays(gfx, tickCounter);
        } finally {
            if (perfStart != 0L) PerfCounter.hud(System.nanoTime() - perfStart);
            // This is in finally so the debug overlay is redrawn even when module rendering
            // throws.
            if (InGameHudVisibility.shouldRender(Minecraft.getInstance())) {
                try {
                    // Debug overlay is drawn last so it stays on top of the module panels.
                    NewFeatures.drawDebugOnTop(gfx);
                } catch (RuntimeException | LinkageError error) {
                    // A failure here is only logged at debug level and does not escape the HUD
                    // pass.
                    DorneNo.LOGGER.debug("Debug overlay redraw failed", error);
                }
            }
        }
    }

    private void renderOverlays(GuiGraphicsExtractor gfx, DeltaTracker tickCounter) {
        Minecraft mc = Minecraft.getInstance();
        // These per-frame ticks run before the visibility check, so animation and auto-walk keep
        // advancing while the HUD is hidden or a screen is open.
        UiMotion.beginFrame();
        AutoWalk.frame();
        if (!InGameHudVisibility.shouldRender(mc)) return;
        WaypointHudMarkers.extractRenderState(gfx);
        WaypointLabels.extractRenderState(gfx);
        PvpFeatures.extractRenderState(gfx);
        Font font = mc.font;
        int screenW = gfx.guiWidth();
        int screenH = gfx.guiHeight();
        // HUD always draws the panel backdrop.
        boolean blur = true;
        List<OverlayPanelLayout.PanelEntry> entries = new ArrayList<>();
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            if (!module.isHudElement() || !module.isPositionable() || !module.usesSharedOverlayPass()) continue;
            ModuleConfig cfg = module.config();
            if (!cfg.enabled || !module.availability().isAvailable()) continue;
            String feature = "module-render:" + module.id();
            if (SafeRuntime.isDisabled(feature)) continue;
            // A null result drops the module from this frame's layout only, and it is measured
            // again next frame.
            OverlayPanelLayout.PanelEntry measured = SafeRuntime.call(feature, () ->
                    OverlayPanelAnimator.get().measure(font, module, cfg, screenW, screenH), null);
            if (measured != null) entries.add(measured);
        }
        // The draw states are computed from all measured entries together, and they give the order
        // in which content is drawn below.
        List<OverlayPanelLayout.DrawState> drawStates = OverlayPanelLayout.computeDrawStates(entries, screenW, screenH, ConfigManager.get());
        // Every background is drawn before any content, so no panel's backdrop covers another
        // panel's text.
        PanelRenderer.drawAllBackgrounds(gfx, drawStates, blur);
        CustomChatRenderer.prepareSharedHud(gfx);
        for (OverlayPanelLayout.DrawState state : drawStates) {
            OverlayPanelLayout.PanelEntry entry = state.entry();
            ModuleConfig cfg = entry.config();
            // Content is clipped to the panel and starts 4 pixels inside it. Scale is applied
            // after the translate, so it scales about that inner corner: with x1 = 100 and scale
            // 0.5, module x 20 lands at 104 + 10 = 114.
            UiScissor.enable(gfx, entry.x1(), entry.y1(), entry.x2(), entry.y2());
            gfx.pose().pushMatrix();
            gfx.pose().translate(entry.x1() + 4, entry.y1() + 4);
            if (cfg.scale != 1f) {
                gfx.pose().scale(cfg.scale, cfg.scale);
            }
            // finally pops the matrix and clears the scissor even if the module throws, so the
            // next panel starts from a clean pose and clip.
            try {
                SafeRuntime.run("module-render:" + entry.module().id(), () -> ThemedText.module(cfg,
                        () -> entry.module().extractRenderState(gfx, font, 0, 0, cfg)));
            } finally {
                gfx.pose().popMatrix();
                gfx.disableScissor();
            }
        }
    }
}
