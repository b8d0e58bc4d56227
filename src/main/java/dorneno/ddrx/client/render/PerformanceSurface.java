/*
 * Draws rounded GUI rectangles. A negative radius hands each shape to SmoothSurface; otherwise the
 * shape is built from one-pixel rows or columns of plain fills with a small stepped corner.
 * steppedCorner sizes that corner and inset gives how far each row is pulled in. fill, gradient
 * and outline share both, so their corners line up. The panel helpers route through FrostedSurface
 * or FrostedGpu first.
 */
package dorneno.ddrx.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.render.frosted.FrostedSurface;
import dorneno.ddrx.client.ui.UiPalette;

public final class PerformanceSurface {
    private PerformanceSurface() {}

    public static void panel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int fill, int border, int thickness) {
        uiPanel(gfx, x1, y1, x2, y2, radius, fill, border, thickness, CornerMask.ALL);
    }

    public static void uiPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
                               int radius, int fill, int border, int thickness, CornerMask mask) {
        // A fill with zero alpha means only the border is wanted, so the rim-only path is taken;
        // both paths clamp the radius to zero or more.
        if ((fill >>> 24) == 0) {
            FrostedSurface.rim(gfx, x1, y1, x2, y2, Math.max(0, radius), border, thickness, mask);
        } else {
            FrostedSurface.panel(gfx, x1, y1, x2, y2, Math.max(0, radius), fill, border, thickness, mask);
        }
    }

    // A negative radius selects the smooth (anti-aliased) renderer in fill, gradient and outline.
    public static int uiRadius(int radius) {
        // For example, 6 becomes -6, while zero and negative inputs both give 0, which means
        // square corners.
        return radius > 0 ? -radius : 0;
    }

    public static void modulePanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int fill, ModuleConfig cfg) {
        // The backdrop is submitted first with radius 8, and the fill and outline use -8, so all
        // three share one corner size.
        FrostedGpu.submit(gfx, x1, y1, x2, y2, 8, CornerMask.ALL, UiPalette.moduleBackdropParams(), UiPalette.moduleBackdropSheen());
        fill(gfx, x1, y1, x2, y2, -8, fill);
        if (cfg.outlineEnabled) {
            outline(gfx, x1, y1, x2, y2, -8, cfg.outlineColor,
                    Math.round(cfg.outlineThickness), CornerMask.ALL, true, true, true, true);
        }
    }

    private static int steppedCorner(int radius, int x1, int y1, int x2, int y2) {
        if (radius <= 0) return 0;
        // The corner is capped at 3 and at a quarter of the shorter side, so top and bottom corner
        // rows never overlap; radius 8 on a 40 by 10 box gives min(8, 3, 10 / 4 = 2) = 2.
        return Math.min(radius, Math.min(3, Math.min(x2 - x1, y2 - y1) / 4));
    }

    public static int inset(int distance, int corner) {
        // The outermost row is pulled in by the full corner, later rows by 1, and rows at or past
        // the corner by 0, so corner 3 gives 3, 1, 1, 0.
        return distance == 0 ? corner : distance < corner ? 1 : 0;
    }

    public static void fill(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int color) {
        fill(gfx, x1, y1, x2, y2, radius, color, CornerMask.ALL);
    }

    public static void fill(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int color, CornerMask mask) {
        if (x2 <= x1 || y2 <= y1 || (color >>> 24) == 0) return;
        if (radius < 0) { SmoothSurface.fill(gfx, x1, y1, x2, y2, -radius, color, mask); return; }
        int c = steppedCorner(radius, x1, y1, x2, y2);
        // Each pass draws one top row and its mirrored bottom row, trimming only the corners
        // enabled in the mask; with c = 0 the loop is skipped and a single fill covers the box.
        for (int row = 0; row < c; row++) {
            int d = inset(row, c);
            gfx.fill(x1 + (mask.topLeft() ? d : 0), y1 + row, x2 - (mask.topRight() ? d : 0), y1 + row + 1, color);
            gfx.fill(x1 + (mask.bottomLeft() ? d : 0), y2 - row - 1, x2 - (mask.bottomRight() ? d : 0), y2 - row, color);
        }
        gfx.fill(x1, y1 + c, x2, y2 - c, color);
    }

    public static void gradient(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int start, int end, boolean horizontal, CornerMask mask) {
        gradient(gfx, x1, y1, x2, y2, radius, start, end, horizontal, false, mask);
    }

    public static void gradient(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
                                 int radius, int start, int end, boolean horizontal, boolean animated, CornerMask mask) {
        if (x2 <= x1 || y2 <= y1) return;
        if (radius < 0) { SmoothSurface.gradient(gfx, x1, y1, x2, y2, -radius, start, end, horizontal, animated, mask); return; }
        int c = steppedCorner(radius, x1, y1, x2, y2);
        // span is at least 1, so i / span never divides by zero, and the fraction runs from 0 at
        // the start edge to 1 at the far edge.
        int span = Math.max(1, (horizontal ? x2 - x1 : y2 - y1) - 1);
        for (int i = 0; i <= span; i++) {
            int near = inset(i, c);
            // near counts from the start edge and far from the end edge, so each strip is trimmed
            // by whichever corner it lies in.
            int far = inset(span - i, c);
            int color = ColorUtil.gradientSample(start, end,
                    GradientSpan.t(horizontal ? x1 + i : y1 + i, horizontal, (float) i / span), animated);
            if (horizontal) {
                int top = Math.max(mask.topLeft() ? near : 0, mask.topRight() ? far : 0);
                int bottom = Math.max(mask.bottomLeft() ? near : 0, mask.bottomRight() ? far : 0);
                gfx.fill(x1 + i, y1 + top, x1 + i + 1, y2 - bottom, color);
            } else {
                int left = Math.max(mask.topLeft() ? near : 0, mask.bottomLeft() ? far : 0);
                int right = Math.max(mask.topRight() ? near : 0, mask.bottomRight() ? far : 0);
                gfx.fill(x1 + left, y1 + i, x2 - right, y1 + i + 1, color);
            }
        }
    }

    public static void outline(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int color, int thickness, CornerMask mask, boolean top, boolean bottom, boolean left, boolean right) {
        if (x2 <= x1 || y2 <= y1 || thickness <= 0 || (color >>> 24) == 0) return;
        if (radius < 0) { SmoothSurface.outline(gfx, x1, y1, x2, y2, -radius, color, thickness, mask, top, bottom, left, right); return; }
        if (radius == 0) {
            // Thickness is capped at half the shorter side, and the side bars stop inside any top
            // or bottom bar that is drawn, so no translucent pixel is painted twice.
            int t = Math.min(thickness, Math.min(x2 - x1, y2 - y1) / 2);
            if (top) gfx.fill(x1, y1, x2, y1 + t, color);
            if (bottom) gfx.fill(x1, y2 - t, x2, y2, color);
            if (left) gfx.fill(x1, y1 + (top ? t : 0), x1 + t, y2 - (bottom ? t : 0), color);
            if (right) gfx.fill(x2 - t, y1 + (top ? t : 0), x2, y2 - (bottom ? t : 0), color);
            return;
        }
        int c = steppedCorner(radius, x1, y1, x2, y2);
        // Stepped outlines clamp thickness to 1 through 3 and build each row's edges from insets
        // counted from both the top and the bottom.
        int t = Math.max(1, Math.min(3, thickness));
        for (int y = y1; y < y2; y++) {
            int a = inset(y - y1, c);
            int b = inset(y2 - y - 1, c);
            int l = x1 + Math.max(mask.topLeft() ? a : 0, mask.bottomLeft() ? b : 0);
            int r = x2 - Math.max(mask.topRight() ? a : 0, mask.bottomRight() ? b : 0);
            // Rows in the top or bottom band span l..r, and other rows get side bars clamped so
            // that neither bar extends past the opposite edge.
            if ((top && y < y1 + t) || (bottom && y >= y2 - t)) gfx.fill(l, y, r, y + 1, color);
            else {
                if (left) gfx.fill(l, y, Math.min(l + t, r), y + 1, color);
                if (right) gfx.fill(Math.max(l, r - t), y, r, y + 1, color);
            }
        }
    }

    /**
     * Uses the same stepped profile with a corner c chosen by the caller: the end rows are pulled
     * in by c and the next c - 1 rows by 1. The box needs at least 2c rows for the bands not to
     * overlap.
     */
    public static void fillStepped(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int c, int color) {
        if (c == 0) {
            gfx.fill(x1, y1, x2, y2, color);
            return;
        }
        gfx.fill(x1 + c, y1, x2 - c, y1 + 1, color);
        gfx.fill(x1 + 1, y1 + 1, x2 - 1, y1 + c, color);
        gfx.fill(x1, y1 + c, x2, y2 - c, color);
        gfx.fill(x1 + 1, y2 - c, x2 - 1, y2 - 1, color);
        gfx.fill(x1 + c, y2 - 1, x2 - c, y2, color);
    }
}
