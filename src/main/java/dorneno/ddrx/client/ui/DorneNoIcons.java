/*
 * Draws small single-colour GUI icons into a square box given by its top-left corner and side
 * length. Nearly every public method hands a fixed grid of '0'/'1' strings to drawPixelIcon.
 * drawPixelIcon picks a whole-pixel cell size from the box size, centres the grid in the box, and
 * issues one GuiGraphicsExtractor.fill per '1' cell. check is the one method that computes its
 * shape from size arithmetic instead of a grid. chevronUp builds its rows by flipping a copy of
 * another grid. The grids are shared static arrays that no method writes to, so calls carry no
 * state between them and can run in any order.
 */
package dorneno.ddrx.client.ui;

import java.util.Arrays;
import java.util.Collections;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import dorneno.ddrx.DorneNo;

/**
 * Holds only static drawing methods. Every public method takes the same five arguments: gfx
 * receives the fill calls, (x, y) is the top-left corner of a square box whose side is size, and
 * color is passed unchanged to each fill. A single call therefore paints the whole icon in one
 * flat colour.
 */
public final class DorneNoIcons {

    /**
     * Texture identifiers are resolved through DorneNo.id, so the paths are relative to that
     * namespace. They only take effect through icon(), which tries the texture before falling back
     * to a procedural drawing.
     */
    private static final Identifier TEX_PLAY = DorneNo.id("textures/gui/icons/play-button.png");
    private static final Identifier TEX_ARROW_LEFT = DorneNo.id("textures/gui/icons/arrow-left.png");
    private static final Identifier TEX_ARROW_RIGHT = DorneNo.id("textures/gui/icons/arrow-right.png");
    private static final Identifier TEX_BURGER_MENU = DorneNo.id("textures/gui/icons/burger-menu.png");

    /**
     * Every member is static, so the constructor is private and no instance is ever created.
     */
    private DorneNoIcons() {
    }

    private static void icon(GuiGraphicsExtractor gfx, Identifier texture, ProceduralIcon fallback,
                             int x, int y, int size, int color) {
        if (!drawTexture(gfx, texture, x, y, size, color)) {
            fallback.draw(gfx, x, y, size, color);
        }
    }

    /**
     * Returns whether DorneNoIconTextures drew anything. The false result is what triggers the
     * fallback in icon().
     */
    private static boolean drawTexture(GuiGraphicsExtractor gfx, Identifier texture,
                                       int x, int y, int size, int color) {
        return DorneNoIconTextures.drawTinted(gfx, texture, x, y, size, color);
    }

    private static int cx(int x, int size) {
        return x + size / 2;
    }

    private static int cy(int y, int size) {
        return y + size / 2;
    }

    /**
     * Holds 16 rows of 16 cells; a '1' becomes one filled square of scale pixels and any other
     * character stays empty. The set cells span rows 2 to 13 and columns 4 to 13, so their
     * bounding box runs from cell 2 to cell 14 vertically and from cell 4 to cell 14 horizontally.
     * Around the default anchor (8, 8) the drawing is therefore centred vertically, but its middle
     * sits one cell right of the box centre. power draws this grid.
     */
    private static final String[] PLAY_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000100000000000",
            "0000111000000000",
            "0000111110000000",
            "0000111111100000",
            "0000111111111000",
            "0000111111111100",
            "0000111111111100",
            "0000111111111000",
            "0000111111100000",
            "0000111110000000",
            "0000111000000000",
            "0000100000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * The set cells span rows 3 to 12 and columns 2 to 13, which puts the middle of the drawing at
     * (8, 8). That matches the default anchor, so the drawing is centred on both axes.
     */
    private static final String[] BURGER_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0011111111111100",
            "0011111111111100",
            "0000000000000000",
            "0000000000000000",
            "0011111111111100",
            "0011111111111100",
            "0000000000000000",
            "0000000000000000",
            "0011111111111100",
            "0011111111111100",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * The set cells span rows 5 to 11, so the middle of the drawing lies at row 8.5, half a cell
     * below the default anchor. With scale 2 that is one pixel below the box centre.
     */
    private static final String[] FPS_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000001111000000",
            "0000110000110000",
            "0001000000111000",
            "0001000001101000",
            "0010000011000100",
            "0010000110000100",
            "0011111111111100",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * The set cells span rows 4 to 10 and columns 4 to 11, so the middle of the drawing is at row
     * 7.5 and column 8. ping therefore renders half a cell above centre and is centred
     * horizontally.
     */
    private static final String[] PING_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000110000",
            "0000000000110000",
            "0000000110110000",
            "0000000110110000",
            "0000110110110000",
            "0000110110110000",
            "0000110110110000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] COORDINATES_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000001111000000",
            "0000011111100000",
            "0000011001100000",
            "0000011001100000",
            "0000011111100000",
            "0000001111000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] WASD_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000001111000000",
            "0000001001000000",
            "0000001001000000",
            "0000001111000000",
            "0000000000000000",
            "0111101111011110",
            "0100101001010010",
            "0100101001010010",
            "0111101111011110",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] EFFECT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000001111000000",
            "0000010000100000",
            "0000010000100000",
            "0000001001000000",
            "0000001001000000",
            "0000010000100000",
            "0000101000010000",
            "0000101000010000",
            "0000100110010000",
            "0000010000100000",
            "0000001111000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] CPS_PIXELS = {
            "0000000000000000",
            "0000000001000000",
            "0000000010000000",
            "0000000100000000",
            "0000000100000000",
            "0000000100000000",
            "0000001010000000",
            "0000011011000000",
            "0000011011000000",
            "0000000000000000",
            "0000011111000000",
            "0000011111000000",
            "0000001110000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void fps(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, FPS_PIXELS);
    }

    public static void ping(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, PING_PIXELS);
    }

    public static void coordinates(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, COORDINATES_PIXELS);
    }

    private static final String[] SHORTCUTS_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0011111111111100",
            "0100000000000010",
            "0101101010110010",
            "0101001110101010",
            "0101001010101010",
            "0101101010110010",
            "0100000000000010",
            "0011111111111100",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void shortcuts(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SHORTCUTS_PIXELS);
    }

    /**
     * Cells are set in rows 2 to 13 of columns 7 and 8, and across columns 2 to 13 of rows 7 and
     * 8. Those runs meet in a block whose middle is exactly (8, 8), so this grid sits dead centre
     * at any scale.
     */
    private static final String[] CROSSHAIR_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0011111111111100",
            "0011111111111100",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void crosshair(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CROSSHAIR_PIXELS);
    }

    private static final String[] SIMPLE_F5_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000110000000",
            "0000001111000000",
            "0000001111000000",
            "0000000110000000",
            "0000011111100000",
            "0000111111110000",
            "0000111111110000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void perspective(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SIMPLE_F5_PIXELS);
    }

    private static final String[] ZOOM_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000011110000000",
            "0000111111000000",
            "0001100001100000",
            "0011000000110000",
            "0011010000110000",
            "0011010000110000",
            "0011001000110000",
            "0001100001100000",
            "0000111111110000",
            "0000011110111000",
            "0000000000011100",
            "0000000000001110",
            "0000000000000110",
            "0000000000000000"
    };

    /**
     * Unlike the other grids, this one is drawn with the anchor (8.5, 8.0) instead of the default
     * (8, 8). The set cells span rows and columns 4 to 11, so the default anchor would already
     * centre them; the extra half column moves the whole drawing half a cell left. For size 32
     * (scale 2), ox = round(x + 16 - 17) = x - 1 instead of x.
     */
    private static final String[] SEARCH_FIELD_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000001100000000",
            "0000010010000000",
            "0000100001000000",
            "0000100001000000",
            "0000010010000000",
            "0000001101000000",
            "0000000000100000",
            "0000000000010000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void search(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        // The anchor column is half a cell further right than the default. Because the grid point
        // at that anchor is placed on the box centre, every cell lands half a cell further left.
        drawPixelIcon(gfx, x, y, size, color, SEARCH_FIELD_PIXELS, 8.5f, 8.0f);
    }

    public static void zoom(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, ZOOM_PIXELS);
    }

    /**
     * Default entry point: places the centre of the grid on the centre of the box. The guards come
     * first because rows[0] would throw on an empty array.
     */
    private static void drawPixelIcon(GuiGraphicsExtractor gfx, int x, int y, int size, int color, String[] rows) {
        if (size <= 0 || rows.length == 0) return;
        // Half the column count and half the row count name the grid's centre point. For a
        // 16-by-16 grid that is (8.0, 8.0), so the grid's middle lands on (x + size/2, y +
        // size/2).
        drawPixelIcon(gfx, x, y, size, color, rows, rows[0].length() * 0.5f, rows.length * 0.5f);
    }

    // Places the grid point (anchorCol, anchorRow) at the centre of the icon box.
    private static void drawPixelIcon(GuiGraphicsExtractor gfx, int x, int y, int size, int color, String[] rows,
                                      float anchorCol, float anchorRow) {
        // Repeated here because search calls this overload directly, bypassing the first guard. A
        // non-positive size draws nothing instead of falling through to the scale floor of 1.
        if (size <= 0 || rows.length == 0) return;
        // Column count comes from the first row only. Each later row must be at least this long,
        // or charAt throws; characters past this length are ignored. A zero-length first row would
        // make size / cols below divide by zero.
        int cols = rows[0].length();
        int rowCount = rows.length;
        // Integer division keeps every cell a whole number of pixels. Taking the smaller of the
        // two axis fits keeps a non-square grid inside the box. Example: size 40 with 16 columns
        // and 16 rows gives scale 2, a 32-pixel drawing. The floor of 1 means any size under 16
        // still draws one-pixel cells, so the full 16-pixel grid extends past the box on every
        // side.
        int scale = Math.max(1, Math.min(size / cols, size / rowCount));
        // Shifts the grid so the anchor point, measured in cells times scale, falls on the box
        // centre, then rounds to a pixel. Example: size 40, scale 2, anchor 8 gives ox = round(x +
        // 20 - 16) = x + 4, leaving 4 spare pixels on each side. Example: size 10, scale 1 gives
        // ox = round(x + 5 - 8) = x - 3, three pixels left of the box.
        int ox = Math.round(x + size * 0.5f - anchorCol * scale);
        int oy = Math.round(y + size * 0.5f - anchorRow * scale);
        // Walks the grid row by row and column by column. Row r maps to pixel row oy + r * scale,
        // and column c maps to ox + c * scale.
        for (int r = 0; r < rowCount; r++) {
            String line = rows[r];
            for (int c = 0; c < cols; c++) {
                // Only the character '1' draws. '0', or any other character, leaves the cell
                // empty.
                if (line.charAt(c) == '1') {
                    int px = ox + c * scale;
                    int py = oy + r * scale;
                    // Each set cell becomes its own scale-by-scale fill. A dense 16-by-16 grid can
                    // therefore issue up to 256 fills. Because the next cell starts at px + scale,
                    // neighbouring cells meet edge to edge.
                    gfx.fill(px, py, px + scale, py + scale, color);
                }
            }
        }
    }

    /**
     * The set cells span rows 1 to 13, so the drawing's middle is at row 7.5, half a cell above
     * the box centre.
     */
    private static final String[] SCOREBOARD_PIXELS = {
            "0000000000000000",
            "0011111111111100",
            "0010000000000100",
            "0010101110110100",
            "0010000000000100",
            "0011111111111100",
            "0010000000000100",
            "0010111110010100",
            "0010000000000100",
            "0010111110010100",
            "0010000000000100",
            "0010111111010100",
            "0010000000000100",
            "0011111111111100",
            "0000000000000000",
            "0000000000000000"
    };

    public static void scoreboard(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SCOREBOARD_PIXELS);
    }

    private static final String[] BLOCK_OVERLAY_PIXELS = {
            "0000000000000000",
            "0000011111111110",
            "0000101000000110",
            "0001001000001010",
            "0011111111110010",
            "0010001000010010",
            "0010001000010010",
            "0010001000010010",
            "0010001000010010",
            "0010001111111110",
            "0010010000010010",
            "0010100000010010",
            "0011000000010100",
            "0010000000011000",
            "0011111111110000",
            "0000000000000000"
    };

    private static final String[] MOTION_BLUR_PIXELS = {
            "0000000000000000",
            "0001111111110000",
            "0010000000001000",
            "0010011111000100",
            "0100100000100100",
            "0101001110100100",
            "0101010001100100",
            "0101010100100100",
            "0101010110100100",
            "0101010000100100",
            "0101001111001000",
            "0010100000010000",
            "0010011111100000",
            "0001000000000000",
            "0000111111111000",
            "0000000000000000"
    };

    public static void blockOverlay(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, BLOCK_OVERLAY_PIXELS);
    }

    public static void motionBlur(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, MOTION_BLUR_PIXELS);
    }

    private static final String[] CHAT_BUBBLE_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000111111100000",
            "0001000000010000",
            "0010000000001000",
            "0010010101001000",
            "0010000000001000",
            "0001000000001000",
            "0000111100010000",
            "0000000010100000",
            "0000000001100000",
            "0000000000100000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void friends(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CHAT_BUBBLE_PIXELS);
    }

    private static final String[] MOD_MENU_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0001110000111000",
            "0011111001111100",
            "0011111001111100",
            "0011111001111100",
            "0001111001111000",
            "0000000000000000",
            "0000000000000000",
            "0001111001111000",
            "0011111001111100",
            "0011111001111100",
            "0011111001111100",
            "0001110000111000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void grid(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, MOD_MENU_PIXELS);
    }

    /**
     * Row 0 and column 0 are blank while row 15 and column 15 have set cells. The drawing
     * therefore spans cells 1 to 16 on both axes, with its middle at (8.5, 8.5). It sits half a
     * cell down and right of centre. At an exact multiple of 16 its bottom and right edges reach
     * the box edges.
     */
    private static final String[] CUSTOM_GUI_PIXELS = {
            "0000000000000000",
            "0011111111111110",
            "0100001000000001",
            "0101101001101101",
            "0101101001101101",
            "0101101000000001",
            "0100001001101101",
            "0111110001101101",
            "0100000000000001",
            "0101101101101101",
            "0101101101101101",
            "0100000000000001",
            "0101101101101101",
            "0101101101101101",
            "0100000000000001",
            "0011111111111110"
    };

    public static void customGui(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CUSTOM_GUI_PIXELS);
    }

    private static final String[] CUSTOM_CHAT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000111111100000",
            "0001000000010000",
            "0010000000001000",
            "0010010101001000",
            "0010000000001000",
            "0001000000001000",
            "0000111100010000",
            "0000000010100000",
            "0000000001100000",
            "0000000000100000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void customChat(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CUSTOM_CHAT_PIXELS);
    }

    private static final String[] SETTINGS_GEAR_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000110000000",
            "0001100110011000",
            "0001111001111000",
            "0000100000010000",
            "0000100110010000",
            "0011001001001100",
            "0011001001001100",
            "0000100110010000",
            "0000100000010000",
            "0001111001111000",
            "0001100110011000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] SETTINGS_GEAR_SMALL_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000010000000",
            "0000001010100000",
            "0000000111000000",
            "0000011101110000",
            "0000000111000000",
            "0000001010100000",
            "0000000010000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void sliders(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SETTINGS_GEAR_PIXELS);
    }

    public static void gearSmall(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SETTINGS_GEAR_SMALL_PIXELS);
    }

    /**
     * The set cells span columns 3 to 9, so the drawing's middle is at column 6.5, a cell and a
     * half left of centre. This grid is the column-for-column mirror of CHEVRON_RIGHT_PIXELS,
     * where column c here matches column 15 - c there.
     */
    private static final String[] CHEVRON_LEFT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000011000000",
            "0000000110000000",
            "0000001100000000",
            "0000011000000000",
            "0000110000000000",
            "0001100000000000",
            "0000110000000000",
            "0000011000000000",
            "0000001100000000",
            "0000000110000000",
            "0000000011000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * The set cells span columns 6 to 12, so the drawing's middle is at column 9.5, a cell and a
     * half right of centre. With scale 2 the middles of chevronLeft and chevronRight end up 6
     * pixels apart.
     */
    private static final String[] CHEVRON_RIGHT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000001100000000",
            "0000000110000000",
            "0000000011000000",
            "0000000001100000",
            "0000000000110000",
            "0000000000011000",
            "0000000000110000",
            "0000000001100000",
            "0000000011000000",
            "0000000110000000",
            "0000001100000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * The set cells span rows 4 to 10 and columns 1 to 14, so the drawing is centred horizontally
     * and its middle sits at row 7.5. That is half a cell above the box centre. chevronUp also
     * reads this grid.
     */
    private static final String[] CHEVRON_DOWN_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0110000000000110",
            "0011000000001100",
            "0001100000011000",
            "0000110000110000",
            "0000011001100000",
            "0000001111000000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void chevronLeft(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CHEVRON_LEFT_PIXELS);
    }

    public static void chevronRight(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CHEVRON_RIGHT_PIXELS);
    }

    public static void chevronDown(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CHEVRON_DOWN_PIXELS);
    }

    /**
     * Draws CHEVRON_DOWN_PIXELS upside down. Reversing the rows moves set row r to row 15 - r, so
     * rows 4 to 10 become rows 5 to 11. The flipped drawing's middle is then at row 8.5, half a
     * cell below centre, while chevronDown sits half a cell above it.
     */
    public static void chevronUp(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        // The clone matters: the static array is shared by every call. Reversing it directly would
        // flip chevronDown as well, and each later call would flip it back again.
        String[] rows = CHEVRON_DOWN_PIXELS.clone();
        // Arrays.asList returns a fixed-size list backed by the cloned array. Collections.reverse
        // on that list therefore reverses the clone in place, with no second copy.
        Collections.reverse(Arrays.asList(rows));
        drawPixelIcon(gfx, x, y, size, color, rows);
    }

    public static void burgerMenu(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, BURGER_PIXELS);
    }

    private static void burgerMenuProcedural(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        int barH = Math.max(1, size / 8);
        int gap = Math.max(1, size / 6);
        int pad = size / 5;
        for (int i = 0; i < 3; i++) {
            int by = y + pad + i * (barH + gap);
            gfx.fill(x + pad, by, x + size - pad, by + barH, color);
        }
    }

    /**
     * Computes its shape from size instead of a grid: a short run of t-by-t squares stepping
     * down-right, then a longer run stepping up-right. Each square is offset one pixel from the
     * previous one, so the runs overlap into thick diagonal strokes. All fractions use integer
     * percent arithmetic, so they truncate; below size 20, size * 5 / 100 is 0 and the short run
     * starts exactly at x.
     */
    public static void check(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        // Stroke thickness is one sixth of the box, never less than one pixel. For size 20, t = 3;
        // for size 5, t = 1.
        int t = Math.max(1, size / 6);
        // The short run takes 35 percent of size as its step count. For size 20 that is 7 squares;
        // for size 2 it is 0 and the short run draws nothing.
        int legEnd = size * 35 / 100;
        for (int i = 0; i < legEnd; i++) {
            // The short run starts 5 percent in from the left and halfway down. For size 20 it
            // starts at (x + 1, y + 10) and its last square is at (x + 7, y + 16).
            int px = x + size * 5 / 100 + i;
            int py = y + size * 50 / 100 + i;
            // Skips any square whose bottom edge would pass y + size, so the short run cannot
            // spill below the box.
            if (py + t <= y + size) {
                gfx.fill(px, py, px + t, py + t, color);
            }
        }
        // The long run takes 65 percent of size as its step count: 13 squares for size 20.
        int longLen = size * 65 / 100;
        for (int i = 0; i < longLen; i++) {
            // The long run starts 30 percent across and 80 percent down, then rises one pixel per
            // step. For size 20 it goes from (x + 6, y + 16) to (x + 18, y + 4). Its first square
            // overlaps the short run's last square at (x + 7, y + 16), which joins the two strokes
            // at the bottom.
            int px = x + size * 30 / 100 + i;
            int py = y + size * 80 / 100 - i;
            // Skips any square that would start above the top of the box. Only the top edge is
            // checked here because this run climbs upward.
            if (py >= y) {
                gfx.fill(px, py, px + t, py + t, color);
            }
        }
    }

    public static void power(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, PLAY_PIXELS);
    }

    private static void powerProcedural(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        int th = Math.max(1, size / 7);
        int pad = size / 8;
        int halfGap = size / 7;
        GlassPanel.panel(gfx, x + pad, y + pad, x + size - pad, y + size - pad, (size - pad * 2) / 2, 0, color, th);
        gfx.fill(cx(x, size) - halfGap, y + pad - 1, cx(x, size) + halfGap, y + pad + th + 2, 0xFF141821);
        int lx = cx(x, size) - th / 2;
        gfx.fill(lx, y, lx + th, cy(y, size) + th, color);
    }

    /**
     * The set cells span rows 3 to 12 and columns 3 to 12. The drawing's middle is therefore at
     * (8, 7.5), centred horizontally and half a cell above centre vertically.
     */
    private static final String[] ARMOR_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000110000110000",
            "0001001001001000",
            "0001000110001000",
            "0001000000001000",
            "0000100000010000",
            "0000100000010000",
            "0000100000010000",
            "0000100000010000",
            "0000100000010000",
            "0000011111100000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void armorSlot(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, ARMOR_PIXELS);
    }

    public static void effect(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, EFFECT_PIXELS);
    }

    public static void wasd(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, WASD_PIXELS);
    }

    public static void cps(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CPS_PIXELS);
    }

    private static final String[] FULLBRIGHT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000100000000",
            "0001000100001000",
            "0000100000010000",
            "0000000110000000",
            "0000001111000000",
            "0000011111101100",
            "0011011111100000",
            "0000001111000000",
            "0000000110000000",
            "0000100000010000",
            "0001000010001000",
            "0000000010000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void fullbright(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, FULLBRIGHT_PIXELS);
    }

    /**
     * The set cells span rows 3 to 12 and columns 1 to 14, which places the drawing's middle at
     * (8, 8). This keeps the drawing centred at any scale.
     */
    private static final String[] FULLSCREEN_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0111111111111110",
            "0100000000000010",
            "0101100000011010",
            "0101000000001010",
            "0100000000000010",
            "0100000000000010",
            "0101000000001010",
            "0101100000011010",
            "0100000000000010",
            "0111111111111110",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void fullscreen(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, FULLSCREEN_PIXELS);
    }

    private static final String[] GET_DIRECTION_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000110000000",
            "0000001111000000",
            "0000011111100000",
            "0000111111110000",
            "0000111111110000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void getDirection(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, GET_DIRECTION_PIXELS);
    }

    private static final String[] COMPASS_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000011111100000",
            "0001100000011000",
            "0010000001100100",
            "0100000011000010",
            "0100000110000010",
            "0100000000000010",
            "0110000000000110",
            "0101100000011010",
            "0100011111100010",
            "0010000000000100",
            "0001100000011000",
            "0000011111100000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void compass(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, COMPASS_PIXELS);
    }

    /**
     * The set cells span rows 1 to 12 and columns 1 to 14. The drawing is centred horizontally,
     * and its middle sits at row 7, one full cell above centre, which is 2 pixels at scale 2.
     */
    private static final String[] USAGE_PIXELS = {
            "0000000000000000",
            "0000000000110000",
            "0000000000110000",
            "0000000000110000",
            "0110000000110000",
            "0110000000110000",
            "0110000000110000",
            "0110000000110000",
            "0110110000110110",
            "0110110000110110",
            "0110110000110110",
            "0110110110110110",
            "0110110110110110",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void usage(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, USAGE_PIXELS);
    }

    private static final String[] MINIMAP_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000001000000",
            "0000000010100000",
            "0000001100010000",
            "0000010010001000",
            "0001100000100100",
            "0010001010101000",
            "0001000100010000",
            "0000100001100000",
            "0000010010000000",
            "0000001100000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void minimap(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, MINIMAP_PIXELS);
    }

    private static final String[] SATURATION_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000011000000000",
            "0000111100000000",
            "0001100110000000",
            "0001100011000000",
            "0000110001000000",
            "0000011001000000",
            "0000001111100000",
            "0000000001110000",
            "0000000000111000",
            "0000000000010000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void saturation(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SATURATION_PIXELS);
    }

    /**
     * The set cells span rows 1 to 14 and columns 2 to 13, which centres the drawing on both axes.
     */
    private static final String[] ADAPTIVE_CHUNKS_PIXELS = {
            "0000000000000000",
            "0011111111111100",
            "0010000000000100",
            "0010011111100100",
            "0010010000100100",
            "0010010010100100",
            "0010010010100100",
            "0010010000100100",
            "0010011111100100",
            "0010000000000100",
            "0011111111111100",
            "0000000000000000",
            "0000011111100000",
            "0000001111000000",
            "0000000110000000",
            "0000000000000000"
    };

    public static void adaptiveChunks(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, ADAPTIVE_CHUNKS_PIXELS);
    }

    private static final String[] VOICE_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000001111000000",
            "0000011001100000",
            "0000011001100000",
            "0000011001100000",
            "0000011001100000",
            "0000111111110000",
            "0000011001100000",
            "0000001111000000",
            "0000000110000000",
            "0000111111110000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void voice(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, VOICE_PIXELS);
    }

    /**
     * Column 0 has a set cell in row 6, and the set cells span rows 1 to 11 and columns 0 to 14.
     * The drawing's middle is therefore at (7.5, 6.5), a cell and a half above centre. At scale 2
     * that is 3 pixels up, and its left edge reaches the box edge.
     */
    private static final String[] DAY_NIGHT_PIXELS = {
            "0000000000000000",
            "0000100000000000",
            "0100100100000000",
            "0010000010001110",
            "0000111000011100",
            "0001111100111000",
            "1101111101110000",
            "0001111100110000",
            "0000111000110000",
            "0010000010111000",
            "0100100100011100",
            "0000100000001110",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void dayNight(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, DAY_NIGHT_PIXELS);
    }

    /**
     * Row 0 and column 0 both have set cells, while row 15 and column 15 are blank. The drawing's
     * middle is at (7.5, 7.5), and at an exact multiple of 16 its top and left edges reach the box
     * edges.
     */
    private static final String[] SNOWY_LEAVES_PIXELS = {
            "0000000100000000",
            "0000010101000000",
            "0000001110000000",
            "0100000100000100",
            "0010000100001000",
            "0001000100010000",
            "0000100100100000",
            "1111111111111110",
            "0000100100100000",
            "0001000100010000",
            "0010000100001000",
            "0100000100000100",
            "0000001110000000",
            "0000010101000000",
            "0000000100000000",
            "0000000000000000"
    };

    public static void snowyLeaves(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SNOWY_LEAVES_PIXELS);
    }

    /**
     * The set cells span rows 2 to 13 and columns 1 to 14, which centres the drawing on both axes.
     */
    private static final String[] MOJANG_SCREEN_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0111111111111110",
            "0100000000000010",
            "0100011111000010",
            "0100110001100010",
            "0100000000000010",
            "0101111111111010",
            "0101111100001010",
            "0101111111111010",
            "0100000000000010",
            "0111111111111110",
            "0000000110000000",
            "0000011111100000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void mojangScreen(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, MOJANG_SCREEN_PIXELS);
    }

    /**
     * Row 6 has set cells in both column 0 and column 15, so this drawing uses the grid's full
     * width. Its rows run from 0 to 14, putting its middle half a cell above centre. When size is
     * below 16, the one-pixel floor on scale makes it overflow the box sideways.
     */
    private static final String[] HELD_LIGHT_PIXELS = {
            "0000000100000000",
            "0000000110000000",
            "0010001110000100",
            "0001001111001000",
            "0000011111100000",
            "0000011101100000",
            "1100011011100011",
            "0000001111000000",
            "0001000110001000",
            "0010000110000100",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000000000000"
    };

    public static void heldLight(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, HELD_LIGHT_PIXELS);
    }

    /**
     * The set cells span rows 1 to 12 and columns 1 to 14. The drawing's middle is at row 7, one
     * cell above centre.
     */
    private static final String[] LIGHT_LEVELS_PIXELS = {
            "0000000000000000",
            "0111111111111110",
            "0100000000000010",
            "0100111111110010",
            "0100000000110010",
            "0100000001100010",
            "0100000011000010",
            "0100000110000010",
            "0100001100000010",
            "0100001100000010",
            "0100001100000010",
            "0100000000000010",
            "0111111111111110",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void lightLevels(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, LIGHT_LEVELS_PIXELS);
    }

    /**
     * The set cells reach row 0, row 15, column 0 and column 15, so this grid covers the full
     * 16-by-16 square. At an exact multiple of 16 the drawing touches all four box edges. At size
     * 20, scale 1 leaves a 2-pixel margin on each side. Below 16 it spills past every edge.
     */
    private static final String[] MOB_OVERLAY_PIXELS = {
            "0111111111111110",
            "1000000000000001",
            "1011110000111101",
            "1011110000111101",
            "1011110000111101",
            "1011110000111101",
            "1000001111000001",
            "1000001111000001",
            "1000111111110001",
            "1000111111110001",
            "1000111111110001",
            "1000111111110001",
            "1000110000110001",
            "1000110000110001",
            "1000000000000001",
            "0111111111111110"
    };

    public static void mobOverlay(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, MOB_OVERLAY_PIXELS);
    }

    /**
     * The set cells span rows 1 to 15 and columns 2 to 13. The drawing is therefore centred
     * horizontally, its middle sits at row 8.5, and its bottom row reaches the box's bottom edge
     * at exact multiples of 16.
     */
    private static final String[] HIT_COLOR_PIXELS = {
            "0000000000000000",
            "0000000110000000",
            "0000000110000000",
            "0000001111000000",
            "0000001111000000",
            "0000011111100000",
            "0000111111110000",
            "0001111111111000",
            "0001111111011000",
            "0011111111011100",
            "0011111110111100",
            "0011111111111100",
            "0001111111111000",
            "0001111111111000",
            "0000111111110000",
            "0000001111000000"
    };

    public static void hitColor(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, HIT_COLOR_PIXELS);
    }

    /**
     * The set cells span rows 6 to 13 and columns 0 to 14. The drawing's middle is at row 10, two
     * whole cells below centre, which is 4 pixels at scale 2.
     */
    private static final String[] HIT_INDICATOR_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000011001100",
            "0000000111111110",
            "0000000111111110",
            "1111100111111110",
            "1111100111111110",
            "0000000011111100",
            "0000000001111000",
            "0000000000110000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void hitIndicator(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, HIT_INDICATOR_PIXELS);
    }

    /**
     * The set cells span rows 2 to 10 and columns 2 to 13. The drawing's middle is at row 6.5, a
     * cell and a half above centre.
     */
    private static final String[] DAMAGE_INDICATOR_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000011111100000",
            "0001111111111000",
            "0011100000011100",
            "0000000000000000",
            "0000000100000000",
            "0000000100000000",
            "0000011011000000",
            "0000000100000000",
            "0000000100000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void damageIndicator(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, DAMAGE_INDICATOR_PIXELS);
    }

    /**
     * Row 7 has set cells in columns 0 and 15, and the set cells run from row 0 to row 14. Like
     * HELD_LIGHT_PIXELS, this drawing uses the full width, and its middle sits half a cell above
     * centre.
     */
    private static final String[] HIT_PARTICLES_PIXELS = {
            "0000000100000000",
            "0000000100000000",
            "0010000100000100",
            "0001000000001000",
            "0000100000010000",
            "0000000110000000",
            "0000001111000000",
            "1111011111101111",
            "0000001111000000",
            "0000000110000000",
            "0000100000010000",
            "0001000000001000",
            "0010000100000100",
            "0000000100000000",
            "0000000100000000",
            "0000000000000000"
    };

    public static void hitParticles(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, HIT_PARTICLES_PIXELS);
    }

    /**
     * Row 7 has set cells in columns 0 and 15, and the set cells span rows 3 to 11. The drawing
     * therefore uses the full width, with its middle at row 7.5.
     */
    private static final String[] VISUAL_SETTINGS_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000011111100000",
            "0001110000111000",
            "0011000110001100",
            "0110001111000110",
            "1100011011100011",
            "0110001111000110",
            "0011000110001100",
            "0001110000111000",
            "0000011111100000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void visualSettings(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, VISUAL_SETTINGS_PIXELS);
    }

    /**
     * The set cells span rows 3 to 13 and columns 1 to 14. The drawing is centred horizontally,
     * and its middle lies half a cell below centre at row 8.5.
     */
    private static final String[] CUSTOM_F3_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0111110001111100",
            "0110000000000110",
            "0110000000000110",
            "0111100000111100",
            "0110000000000110",
            "0110000000000110",
            "0110000001111100",
            "0000000000000000",
            "0111111111111110",
            "0000000000000000",
            "0111110111100000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void customF3(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CUSTOM_F3_PIXELS);
    }

    /**
     * The set cells span rows 0 to 13 and columns 3 to 14. The drawing's middle is at (9, 7), one
     * cell right of centre and one cell above it. Its top row touches the top edge of the box at
     * exact multiples of 16.
     */
    private static final String[] AUTO_WALK_PIXELS = {
            "0000000011000000",
            "0000000111100000",
            "0000000011000000",
            "0000000000000000",
            "0000001111100000",
            "0000011111110000",
            "0000110111011000",
            "0001100111001100",
            "0000000111000000",
            "0000001101100000",
            "0000011000110000",
            "0000110000011000",
            "0001100000001100",
            "0001000000000110",
            "0000000000000000",
            "0000000000000000"
    };

    public static void autoWalk(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, AUTO_WALK_PIXELS);
    }

    @FunctionalInterface
    private interface ProceduralIcon {
        void draw(GuiGraphicsExtractor gfx, int x, int y, int size, int color);
    }
}
