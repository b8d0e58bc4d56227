package dorneno.ddrx.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.GlassRim;
import dorneno.ddrx.client.render.SmoothSurface;
import dorneno.ddrx.client.render.UiScissor;

/** Slider fill: a rounded body clipped to the value rect, glass rim, and an edge line at the fill end. */
public final class SliderFill {

    private SliderFill() {
    }

    public static void draw(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int fillRight, boolean active) {
        // A fill reaching at most 1 px past the left edge draws nothing.
        if (fillRight <= x1 + 1) return;
        int right = Math.min(x2, fillRight);
        int fill = active ? (UiPalette.light() ? 0x5C2F70E0 : 0x6E397AEE) : 0x30397AEE;
        int rimTop = active ? 0xE89CC8FF : 0x609CC8FF;
        int rimBottom = active ? 0x707EB8FF : 0x307EB8FF;
        // Draw the full-width rounded body and clip it to the filled part.
        UiScissor.enable(gfx, x1, y1, right, y2);
        try {
            SmoothSurface.fill(gfx, x1, y1, x2, y2, radius, fill, CornerMask.ALL);
            if (!GlassRim.draw(gfx, x1, y1, x2, y2, radius, rimTop, rimBottom, 0x18FFFFFF, CornerMask.ALL)) {
                SmoothSurface.rimGradient(gfx, x1, y1, x2, y2, radius, rimTop, rimBottom, CornerMask.ALL);
            }
        } finally {
            // Scissor is cleared in finally so a throwing draw can't clip later UI.
            gfx.disableScissor();
        }
        // The edge line is skipped within half a radius of either end, where it would cross the
        // rounded corners.
        if (right < x2 - radius / 2 && right > x1 + radius / 2) {
            gfx.fill(right - 1, y1 + 2, right, y2 - 2, active ? 0xE0B8D8FF : 0x60B8D8FF);
        }
    }

}
