package dorneno.ddrx.client.compat.liquidglass;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassPanelMode;

/**
 * Fallback backend: reports glass as unsupported and inactive, and drops every call, so callers
 * render the Performance panels instead.
 */
public final class LiquidGlassCompatNoop implements LiquidGlassCompat {

    /**
     * Static so the warning is logged once per process, even if several instances are created.
     */
    private static boolean warned;

    @Override
    public boolean isSupported() {
        // Not synchronized; concurrent first calls could each log the warning.
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] GPU glass unavailable – using Performance panels (backend={}).",
                    RenderBackendProbe.describe());
        }
        // Always false, so callers never call into this backend expecting glass output.
        return false;
    }

    @Override
    public void tryInit() {
        // No GPU glass backend.
    }

    @Override
    public void reset() {
        // No persistent GPU glass state.
    }

    @Override
    public boolean isActive() {
        // Never active, so frame and flush hooks below have nothing to do.
        return false;
    }

    @Override
    public void beginFrame() {
        // Nothing to prepare.
    }

    @Override
    public void onRenderFrameEnd() {
        // No GPU glass passes to finish.
    }

    @Override
    public void flushRegisteredPanels() {
        // No deferred glass draws queued.
    }

    @Override
    public void flushGlassBatch(boolean markFrameApplied) {
        // No deferred glass draws queued.
    }

    @Override
    public void registerPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
            int panelColor, BackgroundMode mode, CornerMask mask,
            OverlayGlassPanelMode glassMode) {
        // Panels are not registered without GPU glass.
    }

    @Override
    public void registerPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
            int panelColor, BackgroundMode mode, CornerMask mask,
            OverlayGlassPanelMode glassMode, float smoothing, float tintAlphaOverride) {
        // Panels are not registered without GPU glass.
    }

    @Override
    public void registerPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
            int panelColor, BackgroundMode mode, CornerMask mask,
            OverlayGlassPanelMode glassMode, float smoothing, float tintAlphaOverride,
            float cornerRadius) {
        // Panels are not registered without GPU glass.
    }
}
