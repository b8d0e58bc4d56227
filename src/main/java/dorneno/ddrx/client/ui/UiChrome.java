package dorneno.ddrx.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.render.MenuChromeRenderer;

/**
 * The shared container/field design tokens: one definition of container and field chrome, so every
 * DorneNo surface looks alike. Container fills are translucent so the screen blur shows through.
 */
public final class UiChrome {

    /** Translucent glass fill - the blur shows through. */
    public static final int CONTAINER_FILL = 0x5A10161E;
    public static final int CONTAINER_BORDER = 0x28C5D4E2;

    public static final int WIDGET_FILL = 0xE826303C;
    public static final int WIDGET_FILL_HOVER = 0xF4344050;
    public static final int WIDGET_FILL_ACTIVE = 0xE82C4460;

    public static final int FIELD_FILL = 0xC81A222C;
    public static final int FIELD_BORDER = 0x30D2DEEA;

    public static final int TEXT_MUTED = 0xFF9AA3AE;
    public static final int ACCENT = 0xFF7EB8FF;

    public static final int RADIUS_CONTAINER = 14;
    public static final int RADIUS_CARD = 10;
    public static final int RADIUS_CONTROL = 7;

    private UiChrome() {
    }

    /** Draws a container panel. */
    public static void container(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius) {
        MenuChromeRenderer.container(gfx, x1, y1, x2, y2, radius);
    }

    /** Text-field plate with a thin keyline. */
    public static void field(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius) {
        // A 1 px keyline in FIELD_BORDER.
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, FIELD_FILL, FIELD_BORDER, 1);
    }

    /** Widget body color for the normal or hovered state. */
    public static int widgetFill(boolean hovered) {
        return hovered ? WIDGET_FILL_HOVER : WIDGET_FILL;
    }

}
