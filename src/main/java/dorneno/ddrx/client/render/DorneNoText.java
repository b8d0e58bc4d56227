/*
 * Draws and measures chat components in the DorneNo font styles. The drawUi overloads draw with
 * the game's current font and pass the component through unchanged; the header and logo variants
 * first wrap the text with the matching DorneNoFonts style, and the float overloads round to whole
 * pixels before delegating. The String-named helpers instead take the caller's font and always
 * apply either the UI or the header style, so uiStringWidth reports the same width that
 * drawUiString and drawUiStringCentered draw.
 */
package dorneno.ddrx.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Drawing helpers for the DorneNo font styles.
 */
public final class DorneNoText {
    private DorneNoText() {
    }

    public static void drawUi(GuiGraphicsExtractor gfx, Component text, int x, int y, int color, boolean shadow) {
        gfx.text(Minecraft.getInstance().font, text, x, y, color, shadow);
    }

    public static void drawUi(GuiGraphicsExtractor gfx, Component text, float x, float y, int color, boolean shadow) {
        // Math.round rounds halves upward, so 10.5 lands on pixel 11 and -2.5 on pixel -2.
        drawUi(gfx, text, Math.round(x), Math.round(y), color, shadow);
    }

    public static void drawUiHeader(GuiGraphicsExtractor gfx, Component text, float x, float y, int color, boolean shadow) {
        drawUi(gfx, DorneNoFonts.uiHeader(text), x, y, color, shadow);
    }

    public static void drawLogo(GuiGraphicsExtractor gfx, Component text, float x, float y, int color, boolean shadow) {
        drawUi(gfx, DorneNoFonts.logo(text), x, y, color, shadow);
    }

    /**
     * Unlike drawUi, this uses the caller's font and always applies a DorneNo style: the header
     * style when header is set, the plain UI style otherwise.
     */
    public static void drawUiString(GuiGraphicsExtractor gfx, Font font, Component text, int x, int y, int color, boolean shadow, boolean header) {
        Component styled = header ? DorneNoFonts.uiHeader(text) : DorneNoFonts.ui(text);

        gfx.text(font, styled, x, y, color, shadow);
    }

    public static void drawUiStringCentered(GuiGraphicsExtractor gfx, Font font, Component text, int centerX, int y, int color, boolean shadow, boolean header) {
        Component styled = header ? DorneNoFonts.uiHeader(text) : DorneNoFonts.ui(text);
        // The width is measured on the styled component, because the header and plain styles can
        // measure differently for the same text.
        int width = font.width(styled);

        // Integer division drops the remainder, so for a width of 41 at centerX 100 the text
        // starts at 80 and sits half a pixel right of centre.
        gfx.text(font, styled, centerX - width / 2, y, color, shadow);
    }

    public static int uiStringWidth(Font font, Component text, boolean header) {
        // Applies the same style choice as drawUiString, so the measured width matches what that
        // method draws.
        Component styled = header ? DorneNoFonts.uiHeader(text) : DorneNoFonts.ui(text);

        return font.width(styled);
    }

    public static Component styleUi(Component component, boolean header) {
        return header ? DorneNoFonts.uiHeader(component) : DorneNoFonts.ui(component);
    }

    public static int width(Font font, Component text) {
        // Measures the text as given, with no DorneNo style applied; use uiStringWidth for styled
        // text.
        return font.width(text);
    }

    /**
     * Measures the raw string with no component styling applied.
     */
    public static int width(Font font, String text) {
        return font.width(text);
    }
}
