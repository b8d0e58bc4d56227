/*
 * Draws the minimap arrow through SmoothShapes.drawIcon, centred on pixel (x, y) and turned by yaw
 * + 180; the overload without scale uses 1.
 */
package dorneno.ddrx.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Minimap player arrow. */
public final class MapArrow {
    private MapArrow() {
    }

    public static void draw(GuiGraphicsExtractor g, int x, int y, float yaw, int color) {
        draw(g, x, y, yaw, color, 1.0f);
    }

    public static void draw(GuiGraphicsExtractor g, int x, int y, float yaw, int color, float scale) {
        SmoothShapes.drawIcon(g, SmoothShapes.NAV_ARROW, x + 0.5f, y + 0.5f,
                3.6f * scale, yaw + 180.0f, color, 0xE0111822, false);
    }
}
