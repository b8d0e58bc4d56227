/*
 * Draws a clickable color sample whose click plays a press animation and sound and then runs the
 * picker callback. The class never calls onChange itself; it only hands it out through onChange().
 * It stores a start color and an optional gradient end color with a direction. When alpha is
 * excluded, every color it stores or draws is forced fully opaque. Each frame it advances the
 * hover motion and draws inside a transform it pushes and then pops. The layout depends on width:
 * narrow widgets get a bordered rounded fill, and wide ones get a pill with a round chip and a hex
 * label.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

public final class GlassColorSwatch extends AbstractWidget {
    private int color;
    private int gradientEndColor;
    private boolean gradient;
    private boolean gradientHorizontal;
    private final boolean includeAlpha;
    private final IntConsumer onChange;
    private final Runnable onOpenPicker;
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();

    public GlassColorSwatch(int x, int y, int size, int initialColor, boolean includeAlpha,
                            IntConsumer onChange, Runnable onOpenPicker) {
        this(x, y, size, size, initialColor, includeAlpha, onChange, onOpenPicker);
    }

    public GlassColorSwatch(int x, int y, int width, int height, int initialColor, boolean includeAlpha,
                            IntConsumer onChange, Runnable onOpenPicker) {
        super(x, y, width, height, Component.empty());
        // Without alpha, the top byte is forced to 0xFF and the RGB is kept, so 0x00123456 becomes
        // 0xFF123456. The gradient end starts equal to the start color, so the widget looks flat
        // until a gradient is set.
        this.color = includeAlpha ? initialColor : (0xFF000000 | (initialColor & 0x00FFFFFF));
        this.gradientEndColor = this.color;
        this.includeAlpha = includeAlpha;
        this.onChange = onChange;
        this.onOpenPicker = onOpenPicker;
    }

    public int color() {
        return color;
    }

    public int gradientEndColor() {
        return gradientEndColor;
    }

    public boolean isGradient() {
        return gradient;
    }

    public boolean gradientHorizontal() {
        return gradientHorizontal;
    }

    public boolean includeAlpha() {
        return includeAlpha;
    }

    public IntConsumer onChange() {
        return onChange;
    }

    /**
     * This applies the same opaque rule as the constructor. It leaves the gradient flag and end
     * color alone, so with a gradient on, only the start of the gradient changes.
     */
    public void setColor(int argb) {
        this.color = includeAlpha ? argb : (0xFF000000 | (argb & 0x00FFFFFF));
    }

    /**
     * Both ends go through the alpha rule before the gradient is switched on.
     */
    public void setGradient(int startArgb, int endArgb, boolean horizontal) {
        setColor(startArgb);
        this.gradientEndColor = includeAlpha ? endArgb : (0xFF000000 | (endArgb & 0x00FFFFFF));
        this.gradient = true;
        this.gradientHorizontal = horizontal;
    }

    /**
     * The end color is reset to the current start so that gradientEndColor() matches the flat fill
     * that is now drawn.
     */
    public void clearGradient() {
        this.gradient = false;
        this.gradientEndColor = color;
    }

    /**
     * Unlike setGradient, this never touches the start color. When disabling, it keeps the old end
     * color and direction instead of resetting them as clearGradient does.
     */
    public void setGradientPreview(boolean enabled, int endArgb, boolean horizontal) {
        this.gradient = enabled;
        if (enabled) {
            this.gradientEndColor = includeAlpha ? endArgb : (0xFF000000 | (endArgb & 0x00FFFFFF));
            this.gradientHorizontal = horizontal;
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (!active) {
            return;
        }
        hoverMotion.press();
        playDownSound(Minecraft.getInstance().getSoundManager());
        onOpenPicker.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        boolean motion = UiMotion.uiMotionEnabled();
        hoverMotion.update(isHoveredOrFocused(), motion);
        int x1 = getX();
        int y1 = getY();
        int x2 = x1 + width;
        int y2 = y1 + height;
        // The corner radius is a quarter of the height with a floor of 3. Height 20 gives 5, and
        // height 8 gives 3.
        int radius = Math.max(3, height / 4);

        boolean pushed = hoverMotion.pushTransform(gfx, x1, y1, x2, y2, motion);
        // In the narrow layout, the border color fills the whole rect. The color is then drawn 1px
        // inside it with a radius one smaller (at least 2), so the border shows as a 1px ring.
        if (width >= WIDE_MIN) {
            renderWide(gfx, x1, y1, x2, y2);
        } else {
            int border = isHoveredOrFocused() ? 0xAAFFFFFF : 0x55FFFFFF;
            GlassPanel.fillRounded(gfx, x1, y1, x2, y2, radius, border);
            drawColorFill(gfx, x1 + 1, y1 + 1, x2 - 1, y2 - 1, Math.max(2, radius - 1));
        }
        // The push result is passed back so that only a transform that was actually pushed gets
        // popped.
        hoverMotion.popTransform(gfx, pushed);
    }

    /**
     * This is the width in pixels at or above which the pill layout with the hex label is used.
     */
    public static final int WIDE_MIN = 44;

    private void renderWide(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2) {
        int h = y2 - y1;
        int fill = isHoveredOrFocused() ? 0xF4344050 : 0xC81A222C;
        MenuChromeRenderer.cpuPanel(gfx, x1, y1, x2, y2, h / 2, fill, 0x30D2DEEA, 1);

        // The chip is a square of height minus 4 with a 2px margin and a radius of half its side,
        // so it is round. With h = 20, it is 16px at x1+2, y1+2.
        int chip = h - 4;
        int cx1 = x1 + 2;
        int cy1 = y1 + 2;
        // The checkerboard is drawn only when the color is translucent, to show its transparency.
        if ((color >>> 24) < 255) {
            drawChecker(gfx, cx1, cy1, cx1 + chip, cy1 + chip);
        }
        drawColorFill(gfx, cx1, cy1, cx1 + chip, cy1 + chip, chip / 2);

        Font font = Minecraft.getInstance().font;
        // The label is the RGB hex value. The alpha percent is added only when alpha is included
        // and below 255. For example, alpha 128 gives round(50.2) = 50, so the label reads
        // "#RRGGBB 50%".
        String hex = String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
        int a = color >>> 24;
        if (includeAlpha && a < 255) {
            hex += " " + Math.round(a * 100f / 255f) + "%";
        }
        // The text starts 5px past the chip and keeps a 6px right margin. If it does not fit, the
        // percent is dropped first, then the '#', and finally the text is cut to the available
        // width. The Math.max(0, ...) stops a negative width on tiny widgets.
        int tx = cx1 + chip + 5;
        int maxW = x2 - 6 - tx;
        String shown = hex;
        if (uiWidth(font, shown) > maxW) {
            shown = String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
        }
        if (uiWidth(font, shown) > maxW) {
            shown = shown.substring(1);
        }
        shown = font.plainSubstrByWidth(shown, Math.max(0, maxW));
        // The text is centred vertically with a 1px downward nudge.
        gfx.text(font, DorneNoFonts.ui(Component.literal(shown)), tx, y1 + (h - font.lineHeight) / 2 + 1,
                UiPalette.text(), UiPalette.textShadow());
    }

    /**
     * Width is measured with the same UI font wrapper used for drawing, so the fit checks match
     * what is shown.
     */
    private static int uiWidth(Font font, String text) {
        return font.width(DorneNoFonts.ui(Component.literal(text)));
    }

    /**
     * A light rounded base is drawn first, then dark squares in an inner area inset by 15% of the
     * height (at least 1). The cell size is a third of the inner height (at least 2), and each
     * row's start shifts by one cell on alternate rows. For a 16px chip: the inset is round(2.4) =
     * 2, the inner side is 12, and the cell is 4, giving a 3×3 grid. The squares are clipped to
     * the inner edge.
     */
    private static void drawChecker(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2) {
        GlassPanel.fillRounded(gfx, x1, y1, x2, y2, (y2 - y1) / 2, 0xFFCDD2D8);
        int inset = Math.max(1, Math.round((y2 - y1) * 0.15F));
        int ix1 = x1 + inset;
        int iy1 = y1 + inset;
        int ix2 = x2 - inset;
        int iy2 = y2 - inset;
        int cell = Math.max(2, (iy2 - iy1) / 3);
        for (int y = iy1; y < iy2; y += cell) {
            for (int x = ix1 + ((y - iy1) / cell % 2) * cell; x < ix2; x += cell * 2) {
                gfx.fill(x, y, Math.min(x + cell, ix2), Math.min(y + cell, iy2), 0xFF8E959E);
            }
        }
    }

    private void drawColorFill(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius) {
        // A zero or inverted rect draws nothing.
        if (x2 <= x1 || y2 <= y1) {
            return;
        }
        int start = includeAlpha ? color : (0xFF000000 | (color & 0x00FFFFFF));
        // An opaque backing is drawn first. The color is then drawn over it, either as a gradient
        // from start to end along the chosen axis or as a flat fill.
        GlassPanel.fillRounded(gfx, x1, y1, x2, y2, radius, 0xFF4A5562);
        if (gradient) {
            int end = includeAlpha ? gradientEndColor : (0xFF000000 | (gradientEndColor & 0x00FFFFFF));
            GlassPanel.fillRoundedGradient(gfx, x1, y1, x2, y2, radius, start, end, gradientHorizontal);
        } else {
            GlassPanel.fillRounded(gfx, x1, y1, x2, y2, radius, start);
        }
    }
}
