/*
 * Draws overlay text with an optional hand-made drop shadow whose strength comes from the module
 * config. The shadow is a black copy offset one pixel right and down, drawn first with an alpha
 * scaled by the config's shadow depth and the text's own alpha. Component text goes through the
 * formatted-sequence path, which hands text containing private-use code points to the drawing
 * call's own shadow instead.
 */
package dorneno.ddrx.client.render;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.ui.ThemedText;

public final class OverlayText {
    private OverlayText() {
    }

    public static void draw(GuiGraphicsExtractor gfx, Font font, Component text, int x, int y, int color, ModuleConfig cfg) {
        draw(gfx, font, text.getVisualOrderText(), x, y, color, cfg);
    }

    /**
     * The shadow is drawn first so the main text paints over it.
     */
    public static void draw(GuiGraphicsExtractor gfx, Font font, String text, int x, int y, int color, ModuleConfig cfg) {
        if (shouldShadow(cfg, color)) {
            gfx.text(font, text, x + 1, y + 1, shadowColor(cfg, color), false);
        }
        gfx.text(font, text, x, y, color, false);
    }

    public static void draw(GuiGraphicsExtractor gfx, Font font, FormattedCharSequence text, int x, int y, int color, ModuleConfig cfg) {
        // Text holding private-use code points (U+E000–U+F8FF, or U+F0000 and up) is drawn once
        // with the final flag set to true instead of the offset shadow copy.
        if (shouldShadow(cfg, color) && hasImageGlyphs(text)) {
            gfx.text(font, text, x, y, color, true);
            return;
        }
        if (shouldShadow(cfg, color)) {
            // Lazily wraps the text, replacing each character's style colour with 0 in the offset
            // copy.
            FormattedCharSequence black = sink -> text.accept((index, style, codePoint) ->
                    sink.accept(index, style.withColor(0), codePoint));
            gfx.text(font, black, x + 1, y + 1, shadowColor(cfg, color), false);
        }
        gfx.text(font, text, x, y, color, false);
    }

    private static boolean hasImageGlyphs(FormattedCharSequence text) {
        boolean[] found = {false};
        text.accept((index, style, codePoint) -> {
            if ((codePoint >= 0xE000 && codePoint <= 0xF8FF) || codePoint >= 0xF0000) {
                found[0] = true;
                return false;
            }
            return true;
        });
        return found[0];
    }

    /**
     * Example: text alpha 10 with depth 0.3 gives a shadow alpha of round(3.0) = 3, below 4, so no
     * shadow is drawn.
     */
    private static boolean shouldShadow(ModuleConfig cfg, int textColor) {
        return cfg != null && cfg.textShadow && cfg.shadowDepth > 0.0f
                && !ThemedText.applies()
                && ((shadowColor(cfg, textColor) >>> 24) & 0xFF) >= 4;
    }

    /**
     * Only the alpha byte is set, so the shadow is black; depth is clamped to 0..1 and multiplied
     * by the text's alpha. Example: depth 0.5 on opaque text gives round(127.5) = 128, i.e.
     * 0x80000000.
     */
    private static int shadowColor(ModuleConfig cfg, int textColor) {
        float depth = Math.max(0.0f, Math.min(1.0f, cfg.shadowDepth));
        float textAlpha = ((textColor >>> 24) & 0xFF) / 255.0f;
        int alpha = Math.round(depth * textAlpha * 255.0f);
        return Math.max(0, alpha) << 24;
    }
}
