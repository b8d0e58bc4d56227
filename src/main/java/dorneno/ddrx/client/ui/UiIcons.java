/*
 * Names each UI icon once and draws it either from the atlas asset or from a fallback painter.
 * Each Icon constant pairs an asset key with a fallback painter, and draw() asks IconAtlas first,
 * running the fallback only when the atlas reports it did not paint. The public static methods
 * each draw one fixed constant, and painter() exposes the same draw as an IconButton.IconPainter.
 * The private pixel painters size every stroke from a unit of size / 8 (at least 1) and build
 * shapes by filling rectangles given by their corners. No state is kept between calls.
 */
package dorneno.ddrx.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.ui.widget.IconButton;

/**
 * Named icon registry. Each {@link Icon} names an asset that is drawn through
 * {@link IconAtlas} when available. The native Java painters are the fallback when the
 * atlas cannot draw it.
 */
public final class UiIcons {

    private UiIcons() {
    }

    /**
     * Some constants share a fallback painter: CARET_DOWN and CHEVRON_DOWN, SEND and
     * CHEVRON_RIGHT, PLUS and USER_PLUS. Their asset keys still differ, so they look alike only
     * when the atlas cannot draw them.
     */
    public enum Icon {
        SETTINGS("settings", DorneNoIcons::sliders),
        MOD_BROWSER("mod_browser", DorneNoIcons::grid),
        FRIENDS("friends", DorneNoIcons::friends),
        WAYPOINT("waypoint", DorneNoIcons::coordinates),
        BACK("back", DorneNoIcons::chevronLeft),
        CHEVRON_RIGHT("chevron_right", DorneNoIcons::chevronRight),
        CHEVRON_DOWN("chevron_down", DorneNoIcons::chevronDown),
        CHEVRON_UP("chevron_up", DorneNoIcons::chevronUp),
        CARET_DOWN("caret_down", DorneNoIcons::chevronDown),
        SEARCH("search", DorneNoIcons::search),
        CLOSE("close", UiIcons::pixelClose),
        CHECK("check", DorneNoIcons::check),
        PLAY("play", DorneNoIcons::power),
        GEAR("gear", DorneNoIcons::gearSmall),
        CHAT("chat", DorneNoIcons::customChat),
        SPARKLE("sparkle", UiIcons::pixelSparkle),
        GLOBE("globe", UiIcons::pixelGlobe),
        ACCESSIBILITY("accessibility", UiIcons::pixelAccessibility),
        RESET("reset", UiIcons::pixelReset),
        PLUS("plus", UiIcons::pixelPlus),
        MORE("more", UiIcons::pixelMore),
        SEND("send", DorneNoIcons::chevronRight),
        USER_PLUS("user_plus", UiIcons::pixelPlus);

        /**
         * Asset key passed unchanged to IconAtlas.draw; the lookup uses the lower-case name, not
         * the enum name.
         */
        private final String file;
        private final IconButton.IconPainter pixel;

        Icon(String file, IconButton.IconPainter pixel) {
            this.file = file;
            this.pixel = pixel;
        }

        /** Draws the icon, preferring the atlas asset and falling back to the
         *  native painter. */
        public void draw(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
            // IconAtlas.draw returns true once it has painted, and returning here keeps the
            // fallback from drawing on top of the asset.
            if (IconAtlas.draw(gfx, file, x, y, size, color)) {
                return;
            }
            pixel.paint(gfx, x, y, size, color);
        }

        /** Callback form for components whose draw signature only accepts a painter. */
        public IconButton.IconPainter painter() {
            // The bound reference has the same parameters as paint, so a component that only
            // accepts a painter still gets the atlas-first behaviour.
            return this::draw;
        }
    }

    /**
     * Each of these shortcuts matches the IconPainter parameter list, so UiIcons::settings and the
     * others can also be passed wherever a painter is expected.
     */
    public static void settings(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.SETTINGS.draw(gfx, x, y, size, color);
    }

    public static void modBrowser(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.MOD_BROWSER.draw(gfx, x, y, size, color);
    }

    public static void friends(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.FRIENDS.draw(gfx, x, y, size, color);
    }

    public static void waypoint(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.WAYPOINT.draw(gfx, x, y, size, color);
    }

    public static void back(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.BACK.draw(gfx, x, y, size, color);
    }

    public static void chevronRight(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.CHEVRON_RIGHT.draw(gfx, x, y, size, color);
    }

    public static void chevronDown(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.CHEVRON_DOWN.draw(gfx, x, y, size, color);
    }

    public static void chevronUp(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.CHEVRON_UP.draw(gfx, x, y, size, color);
    }

    public static void caretDown(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.CARET_DOWN.draw(gfx, x, y, size, color);
    }

    public static void search(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.SEARCH.draw(gfx, x, y, size, color);
    }

    public static void close(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.CLOSE.draw(gfx, x, y, size, color);
    }

    public static void check(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.CHECK.draw(gfx, x, y, size, color);
    }

    public static void play(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.PLAY.draw(gfx, x, y, size, color);
    }

    public static void gear(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.GEAR.draw(gfx, x, y, size, color);
    }

    public static void chat(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.CHAT.draw(gfx, x, y, size, color);
    }

    public static void sparkle(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.SPARKLE.draw(gfx, x, y, size, color);
    }

    public static void globe(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.GLOBE.draw(gfx, x, y, size, color);
    }

    public static void accessibility(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.ACCESSIBILITY.draw(gfx, x, y, size, color);
    }

    public static void reset(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.RESET.draw(gfx, x, y, size, color);
    }

    public static void plus(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.PLUS.draw(gfx, x, y, size, color);
    }

    public static void more(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.MORE.draw(gfx, x, y, size, color);
    }

    public static void send(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.SEND.draw(gfx, x, y, size, color);
    }

    public static void userPlus(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        Icon.USER_PLUS.draw(gfx, x, y, size, color);
    }

    // Pixel-art fallbacks for icons without a painter in DorneNoIcons.
    private static int unit(int size) {
        // Stroke thickness, for example 2 at size 16. The floor of 1 keeps sizes below 8 from
        // producing zero-width fills.
        return Math.max(1, size / 8);
    }

    private static void pixelClose(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        int u = unit(size);
        // Squares drawn per diagonal. At size 16 (u = 2), n = max(3, 8 - 2) = 6. The left diagonal
        // runs from x+2 to x+14, and the right one mirrors it from x+12 back to x+2, forming an X
        // inset one unit from the top.
        int n = Math.max(3, (size / u) - 2);
        for (int i = 0; i < n; i++) {
            gfx.fill(x + u + i * u, y + u + i * u, x + 2 * u + i * u, y + 2 * u + i * u, color);
            gfx.fill(x + size - 2 * u - i * u, y + u + i * u, x + size - u - i * u,
                    y + 2 * u + i * u, color);
        }
    }

    private static void pixelPlus(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        int u = unit(size);
        int mid = size / 2;
        // The pair mid - u/2 and mid + (u+1)/2 makes the bar exactly u wide even for odd u: with u
        // = 3 and mid = 8 it spans 7..10. Both bars stop one unit short of each edge.
        gfx.fill(x + mid - u / 2, y + u, x + mid + (u + 1) / 2, y + size - u, color);
        gfx.fill(x + u, y + mid - u / 2, x + size - u, y + mid + (u + 1) / 2, color);
    }

    private static void pixelMore(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        // Dots are one pixel larger than the unit. At size 16: u = 3 and mid = 7, so each dot
        // fills rows y+7..y+10.
        int u = Math.max(1, unit(size) + 1);
        int mid = size / 2 - u / 2;
        for (int i = -1; i <= 1; i++) {
            // The offsets come from integer division, which truncates towards zero, so -48/10 and
            // 48/10 give -4 and +4. At size 16 the dots therefore start at x+3, x+7 and x+11,
            // evenly spaced.
            int cx = x + size / 2 + (i * size * 3 / 10) - u / 2;
            gfx.fill(cx, y + mid, cx + u, y + mid + u, color);
        }
    }

    private static void pixelSparkle(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        int u = unit(size);
        int mid = size / 2;
        for (int i = 0; i < mid; i++) {
            // Row width before capping. At size 16 (u = 2, mid = 8, divisor 8/3 = 2): row 0 gives
            // 8, row 4 gives 4, and row 7 gives max(2, 1) = 2. The next line then caps that at mid
            // - i = 1.
            int w = Math.max(u, ((mid - i) * u) / Math.max(1, mid / 3));
            w = Math.min(w, mid - i);
            // Row i from the top, centred on mid with the same odd-width rounding as the plus.
            gfx.fill(x + mid - w / 2, y + i, x + mid + (w + 1) / 2, y + i + 1, color);
            // The same row mirrored from the bottom edge, so the shape is symmetric about the
            // centre line.
            gfx.fill(x + mid - w / 2, y + size - i - 1, x + mid + (w + 1) / 2, y + size - i, color);
        }
        // Horizontal bar through the centre, inset one unit from each side.
        gfx.fill(x + u, y + mid - u / 2, x + size - u, y + mid + (u + 1) / 2, color);
    }

    private static void pixelGlobe(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        int u = unit(size);
        // Four edge bars, each inset 2u from the corners. Together with the four u-sized corner
        // squares below, they trace a rounded outline.
        gfx.fill(x + 2 * u, y, x + size - 2 * u, y + u, color);
        gfx.fill(x + 2 * u, y + size - u, x + size - 2 * u, y + size, color);
        gfx.fill(x, y + 2 * u, x + u, y + size - 2 * u, color);
        gfx.fill(x + size - u, y + 2 * u, x + size, y + size - 2 * u, color);
        gfx.fill(x + u, y + u, x + 2 * u, y + 2 * u, color);
        gfx.fill(x + size - 2 * u, y + u, x + size - u, y + 2 * u, color);
        gfx.fill(x + u, y + size - 2 * u, x + 2 * u, y + size - u, color);
        gfx.fill(x + size - 2 * u, y + size - 2 * u, x + size - u, y + size - u, color);
        // Equator bar across the middle, centred with the same odd-u rounding.
        gfx.fill(x + u, y + size / 2 - u / 2, x + size - u, y + size / 2 + (u + 1) / 2, color);
    }

    private static void pixelAccessibility(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        int u = unit(size);
        int mid = size / 2;
        // Head: a 2u square centred at the top. At size 16 it covers x+6..x+10 and rows y..y+4.
        gfx.fill(x + mid - u, y, x + mid + u, y + 2 * u, color);
        // Arm bar on rows 3u..4u, inset one unit from each side. The body stem below starts on the
        // same row.
        gfx.fill(x + u, y + 3 * u, x + size - u, y + 4 * u, color);
        gfx.fill(x + mid - u / 2, y + 3 * u, x + mid + (u + 1) / 2, y + size - 2 * u, color);
        // Two feet, one unit wide, each one unit away from the centre line and reaching the bottom
        // edge.
        gfx.fill(x + mid - 2 * u, y + size - 2 * u, x + mid - u, y + size, color);
        gfx.fill(x + mid + u, y + size - 2 * u, x + mid + 2 * u, y + size, color);
    }

    private static void pixelReset(GuiGraphicsExtractor gfx, int x, int y, int size, int color) {
        int u = unit(size);
        // The top, right and bottom bars form a bracket that is open on the left.
        gfx.fill(x + 2 * u, y + u, x + size - 2 * u, y + 2 * u, color);
        gfx.fill(x + size - 2 * u, y + 2 * u, x + size - u, y + size - 2 * u, color);
        gfx.fill(x + 2 * u, y + size - 2 * u, x + size - 2 * u, y + size - u, color);
        // Left stub running from the vertical middle down to the bottom bar's row.
        gfx.fill(x + u, y + mid(size), x + 2 * u, y + size - 2 * u, color);
        // A 3u-wide bar ending at the middle row, sitting on top of the stub and flush with the
        // left edge.
        gfx.fill(x, y + mid(size) - u, x + 3 * u, y + mid(size), color);
    }

    /**
     * Same value as the size / 2 that the other painters compute inline.
     */
    private static int mid(int size) {
        return size / 2;
    }
}
