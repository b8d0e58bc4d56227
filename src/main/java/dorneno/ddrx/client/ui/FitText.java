/*
 * Draws one text line within a horizontal span, vertically centered on a given y. Text that fits
 * is placed by an alignment fraction. Wider text is scaled down, but not below MIN_SCALE, and if
 * still too wide it is cut with an ellipsis.
 */
package dorneno.ddrx.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class FitText {
    public static final float MIN_SCALE = 0.75f;

    private FitText() {
    }

    public static void drawCentered(GuiGraphicsExtractor gfx, Font font, Component text,
                                    int x1, int x2, float centerY, int color, boolean shadow) {
        draw(gfx, font, text, x1, x2, centerY, color, shadow, 0.5f);
    }

    public static void draw(GuiGraphicsExtractor gfx, Font font, Component text,
                            int x1, int x2, float centerY, int color, boolean shadow, float align) {
        // The span is treated as at least 4 pixels wide.
        int maxW = Math.max(4, x2 - x1);
        int w = font.width(text);
        if (w <= maxW) {
            // Example: 60-pixel text in a 100-pixel span with align 0.5 starts at x1 + 20.
            int x = x1 + Math.round((maxW - w) * align);
            gfx.text(font, text, x, Math.round(centerY - font.lineHeight / 2.0f) + 1, color, shadow);
            return;
        }

        float scale = Math.max(MIN_SCALE, (float) maxW / (float) w);
        Component shown = text;
        // Example: 200-pixel text in a 100-pixel span wants scale 0.5 but gets 0.75 and still
        // spans 150. It is then cut to about round(100 / 0.75) = 133 unscaled pixels, ellipsis
        // included.
        if (w * scale > maxW) {
            int budget = Math.round(maxW / scale) - font.width("\u2026");
            shown = Component.literal(font.plainSubstrByWidth(text.getString(), Math.max(4, budget)) + "\u2026")
                    .withStyle(text.getStyle());
        }

        float drawnW = font.width(shown) * scale;
        float x = x1 + (maxW - drawnW) * align;
        // try/finally restores the pose stack even if drawing throws.
        gfx.pose().pushMatrix();
        try {
            // Adding scale matches the one-pixel downward shift of the unscaled path.
            gfx.pose().translate(x, centerY - (float) font.lineHeight * scale / 2.0f + scale);
            gfx.pose().scale(scale, scale);
            gfx.text(font, shown, 0, 0, color, shadow);
        } finally {
            gfx.pose().popMatrix();
        }
    }
}
