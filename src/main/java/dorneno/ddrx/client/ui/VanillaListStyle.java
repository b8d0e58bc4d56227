package dorneno.ddrx.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;

import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.GlassRim;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.SmoothSurface;

/**
 * Restyle for plain vanilla {@link AbstractSelectionList} screens (world/server/resource-pack lists):
 * the list becomes a rounded glass container, rows become pill highlights, and dividers become faint lines.
 */
public final class VanillaListStyle {
    /** Padding between the row area and the container edge. */
    private static final int CONTAINER_PAD = 18;

    private VanillaListStyle() {
    }

    /** Horizontal container bounds {x1, x2} for a list (shared by search-bar alignment). */
    public static int[] containerBounds(final AbstractSelectionList<?> list) {
        // Pads the row area by CONTAINER_PAD on each side but clamps to the list's own bounds. For
        // example, rowLeft 100 gives x1 82 unless the list starts further right.
        final int x1 = Math.max(list.getX(), list.getRowLeft() - CONTAINER_PAD);
        final int x2 = Math.min(list.getX() + list.getWidth(), list.getRowLeft() + list.getRowWidth() + CONTAINER_PAD);
        return new int[]{x1, x2};
    }

    /** Faint in-row separator under {@code rowBottom}. */
    public static void drawSeparator(final GuiGraphicsExtractor gfx, final AbstractSelectionList<?> list, final int rowBottom) {
        final int left = list.getRowLeft() + 6;
        final int right = list.getRowLeft() + list.getRowWidth() - 6;
        gfx.fill(left, rowBottom + 1, right, rowBottom + 2, UiPalette.light() ? 0x160A1428 : 0x14FFFFFF);
    }

    /**
     * Draws the smooth container under the list. Shapes are CPU-rasterized.
     */
    public static void drawContainer(final GuiGraphicsExtractor gfx, final AbstractSelectionList<?> list) {
        if (!VanillaMenuStyle.isContainedList(list)) {
            return; // only for our enlarged containers
        }
        try {
            final int[] b = containerBounds(list);
            final int x1 = b[0];
            final int x2 = b[1];
            final int y1 = list.getY() - 4;
            final int y2 = list.getY() + list.getHeight() + 4;
            // Containers under 20 px in either direction are skipped.
            if (x2 - x1 < 20 || y2 - y1 < 20) {
                return;
            }
            MenuChromeRenderer.cpuPanel(gfx, x1, y1, x2, y2, 12, 0x5A10161E, 0x28C5D4E2, 1);
        } catch (final RuntimeException | LinkageError ignored) {
            // styling is cosmetic; never let it break screen rendering
        }
    }

    /**
     * Custom-drawn sprites for list row buttons (leaf texture ids, without namespace). Handles the row
     * Join buttons (play triangle plus status badges for warning/error/marked_join states) and the
     * move up/down arrows; {@code world_list/} icons are also reported to {@link VanillaListInteractions}.
     * Returns {@code false} when the path is not one we supply (caller draws the vanilla sprite).
     */
    public static boolean drawRowSprite(final GuiGraphicsExtractor gfx, final String path,
            final int x, final int y, final int w, final int h) {
        // Hover variants share the base name for join detection. Arrow checks test the raw path
        // for both forms instead.
        final String base = path.endsWith("_highlighted") ? path.substring(0, path.length() - "_highlighted".length()) : path;
        final boolean marked = base.endsWith("/marked_join");
        final boolean warning = base.equals("world_list/warning");
        final boolean error = base.equals("world_list/error");
        // Warning, error and marked states still draw the play icon, with a badge added.
        final boolean join = base.endsWith("/join") || marked || warning || error;
        final boolean up = path.endsWith("/move_up") || path.endsWith("/move_up_highlighted");
        final boolean down = path.endsWith("/move_down") || path.endsWith("/move_down_highlighted");
        if (!join && !up && !down) {
            return false; // other sprites use vanilla
        }
        try {
            final Minecraft mc = Minecraft.getInstance();
            final double mx = mc.mouseHandler.getScaledXPos(mc.getWindow());
            final double my = mc.mouseHandler.getScaledYPos(mc.getWindow());
            final boolean overIcon = mx >= x && mx < x + w && my >= y && my < y + h;
            final boolean rightHalf = overIcon && mx >= x + w / 2.0;
            if (join) {
                if (path.startsWith("world_list/")) {
                    VanillaListInteractions.noteWorldIcon(x, y, w, h);
                }
                // Icon size is half the width or full height minus 2, clamped to 10..18. A 32x32
                // button gives 14.
                final int icon = Math.max(10, Math.min(18, Math.min(w / 2, h) - 2));
                final int cx = x + w * 3 / 4; // center inside vanilla's right-half region of the button
                final int cy = y + h / 2;
                // Shifts left by 1/12 of the icon size, so 1 px at size 14 after rounding.
                final int ix = cx - icon / 2 - Math.round(icon * 2 / 24f);
                final int iy = cy - icon / 2;
                int color = error ? 0xFFFF7A6A : warning ? 0xFFFFD25A : 0xFFFFFFFF;
                if (!rightHalf) {
                    // Keeps RGB and forces alpha 0xD8.
                    color = (color & 0x00FFFFFF) | 0xD8000000; // dimmed unless the pointer is over the right half
                }
                // The same icon drawn 1 px down-right in translucent black acts as a shadow.
                UiIcons.play(gfx, ix + 1, iy + 1, icon, 0x70000000);
                UiIcons.play(gfx, ix, iy, icon, color);
                if (marked || warning || error) {
                    final int dot = error ? 0xFFFF5A4A : warning ? 0xFFFFC23A : 0xFF6FB2FF;
                    final int dx = x + w - 6;
                    final int dy = y + 2;
                    GlassPanel.fillRounded(gfx, dx - 1, dy - 1, dx + 5, dy + 5, 3, 0xA0000000);
                    GlassPanel.fillRounded(gfx, dx, dy, dx + 4, dy + 4, 2, dot);
                }
                return true;
            }
            final int icon = 10;
            final int ax = x + w / 4 - icon / 2; // vanilla arrows sit in the button's left half
            // The up arrow is hot only in the top half of the left half, and the down arrow only
            // in the bottom half.
            final boolean hot = overIcon && !rightHalf && up == (my < y + h / 2.0);
            final int color = hot ? 0xFFFFFFFF : 0xB0FFFFFF;
            if (up) {
                UiIcons.chevronUp(gfx, ax, y + h / 4 - icon / 2, icon, color);
            } else {
                UiIcons.chevronDown(gfx, ax, y + h * 3 / 4 - icon / 2, icon, color);
            }
            return true;
        } catch (final RuntimeException | LinkageError ignored) {
            return false; // cosmetic: fall back to the vanilla sprite
        }
    }

    /**
     * Theme pill for list entry selection: a smooth rounded fill with a glass rim, falling back to a
     * gradient rim when the glass rim cannot be drawn.
     */
    public static void drawSelection(final GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, final int color) {
        // Bounds too small for a pill are skipped before growing, so tiny rows draw nothing.
        if (x2 - x1 < 4 || y2 - y1 < 4) {
            return;
        }
        // Grow the pill slightly past the row bounds.
        x1 -= 3;
        x2 += 3;
        y1 -= 1;
        y2 += 1;
        // Only the RGB bits are compared, so any alpha with white RGB counts as focused.
        final boolean focused = (color & 0xFFFFFF) == 0xFFFFFF; // white outline marks the focused row
        // Radius is capped at half the height so corners never overlap. A 22 px tall pill gets 8.
        final int radius = Math.min(8, (y2 - y1) / 2);
        final int fill = UiPalette.light()
                ? (focused ? 0x3A2F6FE0 : 0x282F6FE0)
                : (focused ? 0x4A397AEE : 0x34397AEE);
        SmoothSurface.fill(gfx, x1, y1, x2, y2, radius, fill, CornerMask.ALL);
        final int top = focused ? 0xE07EB8FF : 0x907EB8FF;
        final int bottom = focused ? 0x607EB8FF : 0x307EB8FF;
        // The gradient rim is drawn only when GlassRim reports failure.
        if (!GlassRim.draw(gfx, x1, y1, x2, y2, radius, top, bottom, 0x14FFFFFF, CornerMask.ALL)) {
            SmoothSurface.rimGradient(gfx, x1, y1, x2, y2, radius, top, bottom, CornerMask.ALL);
        }
    }
}
