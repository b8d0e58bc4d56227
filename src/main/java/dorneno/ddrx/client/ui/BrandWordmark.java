/*
 * Draws the brand wordmark, either as a clean texture-based wordmark through WordmarkTextures or
 * as logo-font text, optionally beside the logo mark. The width and height helpers follow the same
 * choices as drawLockup, so layouts can reserve space before drawing. Split brand modes draw a
 * primary and an accent part side by side, with the accent colored by the theme.
 */
package dorneno.ddrx.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;

import dorneno.ddrx.brand.BrandMode;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.render.DorneNoFonts;

public final class BrandWordmark {
    public static final int COLOR_PRIMARY = ARGB.opaque(0xF2F6FA);
    public static final int COLOR_ACCENT = ARGB.opaque(0x7EB8FF);
    public static final int COLOR_ACCENT_ON_LIGHT = ARGB.opaque(0x2F6FE0);
    public static final int MARK_SIZE = 16;
    private static final int MARK_GAP = 5;

    private BrandWordmark() {
    }

    public static Component text() {
        return DorneNoFonts.logo(Component.literal(Branding.wordmark()));
    }

    public static int color() {
        // Single-part text uses the accent color for cloud-client branding and the primary color
        // otherwise.
        return Branding.isCloudClient() ? COLOR_ACCENT : COLOR_PRIMARY;
    }

    public static int width(Font font) {
        BrandMode brand = Branding.mode();
        if (!brand.splitWordmark()) {
            return font.width(text());
        }
        Component primary = DorneNoFonts.logo(Component.literal(brand.primaryPart()));
        Component accent = DorneNoFonts.logo(Component.literal(brand.accentPart()));
        return font.width(primary) + font.width(accent);
    }

    public static int lockupHeight(Font font, int markSize) {
        // The lockup is as tall as the larger of mark and text line only when the logo texture can
        // be drawn.
        return BrandTextures.LOGO.available() ? Math.max(markSize, font.lineHeight) : font.lineHeight;
    }

    public static int lockupWidth(Font font, int markSize) {
        // The spacing after the mark follows the drawing path. With a 16-pixel mark the clean
        // wordmark uses a gap of 4, giving 20, while the text fallback uses MARK_GAP, giving 21.
        int mark = BrandTextures.LOGO.available() ? markSize + (cleanWordmark() ? gap(markSize) : MARK_GAP) : 0;
        float clean = cleanWidth(markSize);
        // A negative clean width means the clean wordmark cannot be measured, so the font width is
        // used instead.
        return mark + (clean >= 0 ? (int) Math.ceil(clean) : width(font));
    }

    private static boolean cleanWordmark() {
        return WordmarkTextures.available();
    }

    private static float band(int markSize) {
        // Height of the clean wordmark strip: a 16-pixel mark gives round(10.24) = 10, and it
        // never goes below 8.
        return Math.max(8, Math.round(markSize * 0.64f));
    }

    private static int gap(int markSize) {
        return Math.max(3, Math.round(markSize * 0.25f));
    }

    private static float cleanWidth(int markSize) {
        if (!cleanWordmark()) {
            return -1;
        }
        float band = band(markSize);
        BrandMode brand = Branding.mode();
        if (!brand.splitWordmark()) {
            return WordmarkTextures.advance("wind_caps", band);
        }
        float primary = WordmarkTextures.advance("wind", band);
        float accent = WordmarkTextures.advance("ui", band);
        // If either part fails to measure, the whole width is -1.
        return primary < 0 || accent < 0 ? -1 : primary + accent;
    }

    private static boolean drawClean(GuiGraphicsExtractor graphics, float x, float y, int markSize) {
        float band = band(markSize);
        boolean shadow = true;
        BrandMode brand = Branding.mode();
        // The accent part uses the "_light" variant when ThemedText applies and "_dark" otherwise,
        // while the primary part is tinted through ThemedText.color.
        String accentVariant = ThemedText.applies() ? "_light" : "_dark";
        if (!brand.splitWordmark()) {
            return WordmarkTextures.draw(graphics, "wind_caps", accentVariant, x, y, band, 0xFFFFFFFF, shadow) >= 0;
        }
        float advance = WordmarkTextures.draw(graphics, "wind", x, y, band, ThemedText.color(COLOR_PRIMARY), shadow);
        // A negative advance means the primary part was not drawn, so the accent part is not
        // attempted.
        if (advance < 0) {
            return false;
        }
        return WordmarkTextures.draw(graphics, "ui", accentVariant, x + advance, y, band, 0xFFFFFFFF, shadow) >= 0;
    }

    public static void drawLockup(GuiGraphicsExtractor graphics, Font font, int x, int y, int markSize) {
        // The logo is tried first, and the clean wordmark beside it is centered on the mark. For
        // example, a 16-pixel mark with a 10-pixel band puts it 3 pixels below y.
        if (BrandTextures.LOGO.available() && BrandTextures.LOGO.draw(graphics, x, y, markSize)) {
            if (cleanWordmark() && drawClean(graphics, x + markSize + gap(markSize),
                    y + (markSize - band(markSize)) / 2.0f, markSize)) {
                return;
            }
            int textX = x + markSize + MARK_GAP;
            // The text fallback is centered on the mark and moved down one pixel; with a 16-pixel
            // mark and a 9-pixel line height this is y + 4.
            int textY = y + Math.floorDiv(markSize - font.lineHeight, 2) + 1;
            draw(graphics, font, textX, textY);
            return;
        }
        // Without the logo, the clean wordmark or the plain text starts at (x, y) itself.
        if (cleanWordmark() && drawClean(graphics, x, y, markSize)) {
            return;
        }
        draw(graphics, font, x, y);
    }

    public static void draw(GuiGraphicsExtractor graphics, Font font, int x, int y) {
        BrandMode brand = Branding.mode();
        if (!brand.splitWordmark()) {
            graphics.text(font, text(), x, y, color(), true);
            return;
        }
        Component primary = DorneNoFonts.logo(Component.literal(brand.primaryPart()));
        Component accent = DorneNoFonts.logo(Component.literal(brand.accentPart()));
        graphics.text(font, primary, x, y, COLOR_PRIMARY, true);
        // The accent part starts where the primary part's width ends, and uses the darker accent
        // when ThemedText applies.
        graphics.text(font, accent, x + font.width(primary), y,
                ThemedText.applies() ? COLOR_ACCENT_ON_LIGHT : COLOR_ACCENT, true);
    }
}
