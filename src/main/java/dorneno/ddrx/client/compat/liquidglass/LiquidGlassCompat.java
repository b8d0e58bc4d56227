/*
 * Defines the contract for a GPU glass backend that draws translucent panels. Implementations
 * report whether they are supported and active, set up or drop their state, and take per-frame
 * hooks. Callers register panel rectangles with colour, background mode, corner mask and glass
 * mode, then flush them. The flush takes a flag that says whether to mark the frame as applied.
 */
package dorneno.ddrx.client.compat.liquidglass;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassPanelMode;

public interface LiquidGlassCompat {
    /**
     * Implementations that do not override this report an empty string as the failure detail.
     */
    default String failureDetail() { return ""; }

    boolean isSupported();

    void tryInit();

    void reset();

    boolean isActive();

    void beginFrame();

    void onRenderFrameEnd();

    void flushRegisteredPanels();

    void flushGlassBatch(boolean markFrameApplied);

    /**
     * Shortest overload; it carries no smoothing, tint alpha override or corner radius.
     */
    void registerPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
            int panelColor, BackgroundMode mode, CornerMask mask,
            OverlayGlassPanelMode glassMode);

    void registerPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
            int panelColor, BackgroundMode mode, CornerMask mask,
            OverlayGlassPanelMode glassMode, float smoothing, float tintAlphaOverride);

    void registerPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
            int panelColor, BackgroundMode mode, CornerMask mask,
            OverlayGlassPanelMode glassMode, float smoothing, float tintAlphaOverride,
            float cornerRadius);

    /** Default: {@code layerOver} is ignored. */
    default void registerPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
            int panelColor, BackgroundMode mode, CornerMask mask,
            OverlayGlassPanelMode glassMode, float smoothing, float tintAlphaOverride,
            float cornerRadius, boolean layerOver) {
        // Drops layerOver and forwards to the corner-radius overload, so implementers must supply
        // only the three abstract overloads.
        registerPanel(gfx, x1, y1, x2, y2, panelColor, mode, mask, glassMode,
                smoothing, tintAlphaOverride, cornerRadius);
    }
}
