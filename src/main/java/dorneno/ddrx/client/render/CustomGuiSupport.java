package dorneno.ddrx.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.GuiColorMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.mixin.accessor.AbstractContainerScreenAccessor;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomGuiModule;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.DorneNoScreen;

/**
 * Decisions for the Custom GUI module: the active {@link Style}, which vanilla sprites of a restyled
 * container or the hotbar are dropped or tinted, and whether a container-panel blit is replaced
 * ({@link #handleContainerBlit}).
 */
public final class CustomGuiSupport {

    /** Inventory tint for the {@link GuiColorMode#DARK Dark} mode. */
    private static final int TEXTURE_TINT = 0xff4e5668;

    /**
     * The resolved colors and effects of the custom GUI. A {@link GuiColorMode} decides whether vanilla's
     * background is replaced by a panel ({@link #panelColor}) or its textures are tinted
     * ({@link #textureColor}).
     */
    public record Style(
        GuiColorMode colorMode,
        int mainColor,
        int accentColor,
        int cursorColor,
        int backgroundOpacity,
        boolean blurEnabled,
        boolean smoothHotbarSelection
    ) {

        /** Always false: every style changes something. */
        public boolean isFullyVanilla() {
            return false;
        }

        /** Whether this style paints its own background in place of vanilla's. */
        public boolean replacesVanillaBackground() {
            return !colorMode.keepsVanillaLook();
        }

        /** Whether the surface is frosted glass. */
        public boolean frosted() {
            return colorMode == GuiColorMode.FROSTED;
        }

        /** True when vanilla's sprites are kept and tinted (Dark and Custom). */
        public boolean restylesTexture() {
            return colorMode == GuiColorMode.DARK || colorMode == GuiColorMode.CUSTOM;
        }

        /** The RGB the textures are tinted with; white when they are not tinted. */
        public int tintRgb() {
            int rgb;
            switch (colorMode) {
                // The tint's alpha is stripped here; textureColor() puts its own alpha back in the
                // top byte.
                case DARK -> rgb = TEXTURE_TINT & 0x00ffffff;
                case CUSTOM -> rgb = (mainColor & 0x00ffffff);
                default -> rgb = 0x00ffffff;
            }
            return rgb;
        }

        /**
         * The color actually sent to {@code blit}, alpha included. The alpha comes from {@link #opacity()},
         * at least 8; full alpha is reserved for {@code CLASSIC}.
         */
        public int textureColor() {
            // Full alpha is kept only for CLASSIC; other modes scale alpha from opacity() but
            // never go below 8, so a 0 % opacity still leaves the tint faintly visible. Example:
            // opacity 50 gives round(0.5 * 255) = 128, so 0x80 in the top byte.
            int alpha = colorMode == GuiColorMode.CLASSIC ? 255 : Math.max(8, Math.round(opacity() * 255f));
            return (alpha << 24) | tintRgb();
        }

        /** Corner radius of the surface; 0 for every mode. */
        public float cornerRadius() {
            return 0f;
        }

        /**
         * Whether labels over this surface should be light.
         *
         * <p>{@code CLASSIC} keeps vanilla's dark text. {@code FROSTED} follows the theme: light text
         * unless the palette is light. {@code DARK} and {@code CUSTOM} decide by the luminance of the
         * tint: light text over a dark tint, dark over a bright one.</p>
         */
        public boolean lightLabels() {
            if (colorMode == GuiColorMode.CLASSIC) {
                return false;
            }
            // Frosted glass is translucent, so it follows the theme rather than its own color.
            if (colorMode == GuiColorMode.FROSTED) return !UiPalette.light();
            // Reached only for DARK and CUSTOM, so the luminance is taken from the tint color.
            // Example: the Dark tint 0x4e5668 gives about 0.33, which is below 0.5, so the labels
            // are light.
            int mixed = tintRgb();
            int r = (mixed >> 16) & 0xFF;
            int g = (mixed >> 8) & 0xFF;
            int b = mixed & 0xFF;
            // Rec.709 perceived brightness, 0 = black … 1 = white.
            float luma = (0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f;
            return luma < 0.5f;
        }

        /**
         * Background opacity as a fraction from 0 to 1, clamped so that out-of-range config values
         * cannot push alpha past 0 or 255.
         */
        public float opacity() {
            return Math.max(0, Math.min(100, backgroundOpacity)) / 100f;
        }

        /**
         * The base color's own alpha is always replaced by the clamped opacity. Example: 60 gives
         * round(60 * 2.55) = 153.
         */
        public int panelColor() {
            int base = switch (colorMode) {
                case DARK -> 0xe012161c;
                case CUSTOM -> mainColor;
                case CLASSIC -> 0xc0101418;
                case FROSTED -> UiPalette.moduleFrostedTint();
            };
            int alpha = Math.max(0, Math.min(100, backgroundOpacity));
            return ColorUtil.withAlpha(base, Math.round(alpha * 2.55f));
        }
    }

    @FunctionalInterface
    public interface RegionBlit { void blit(int u, int v, int width, int height, int tint); }

    private CustomGuiSupport() {
    }

    /** The resolved style for the current frame, or {@code null} when the module is off. */
    public static Style current() {
        // Looked up again on every call, so a config toggle takes effect on the next frame. A null
        // module or a disabled module both mean no restyle.
        CustomGuiModule module = (CustomGuiModule) OverlayModuleRegistry.byId("custom_gui");
        if (module == null) return null;
        ModuleConfig cfg = module.config();
        if (!cfg.enabled) return null;
        return new Style(
            CustomGuiModule.colorMode(cfg),
            CustomGuiModule.mainColor(cfg),
            CustomGuiModule.accentColor(cfg),
            CustomGuiModule.cursorColor(cfg),
            CustomGuiModule.backgroundOpacity(cfg),
            ConfigManager.get().blurEnabled,
            CustomGuiModule.smoothInventory(cfg)
        );
    }

    /**
     * {@link #current()} for an {@link AbstractContainerScreen}, but {@code null} for other screens and
     * for our own screens ({@link DorneNoScreen} and its subclasses), which carry their own design.
     */
    public static Style forScreen(Screen screen) {
        if (!(screen instanceof AbstractContainerScreen)) return null;
        // Checked after the container test, because a DorneNoScreen that is also a container screen
        // must still be left alone.
        if (screen instanceof DorneNoScreen) return null;
        Style style = current();
        return style == null || style.isFullyVanilla() ? null : style;
    }

    public static boolean isRestylingCurrentScreen() {
        Minecraft mc = Minecraft.getInstance();
        // mc.gui.screen() may be null when no screen is open; forScreen handles that through its
        // instanceof test.
        return mc != null && forScreen(mc.gui.screen()) != null;
    }

    // ---- the decorative sprites around the panel ----------------------------

    /**
     * Style for the hotbar: the inventory style when the hotbar copies it, otherwise the hotbar's own;
     * {@code null} when the module or hotbar restyling is off.
     */
    public static Style hotbarStyleOrNull() {
        Style style = current();
        if (style == null) return null;
        CustomGuiModule module = (CustomGuiModule) OverlayModuleRegistry.byId("custom_gui");
        if (module != null && CustomGuiModule.hotbarStyle(module.config())) {
            return CustomGuiModule.hotbarCopiesInventory(module.config())
                ? style
                : CustomGuiModule.hotbarStyleOf(module.config());
        }
        return null;
    }

    public static boolean shouldSuppressDecorSprite(Identifier id) {
        if (id == null) return false;
        // The hotbar check comes first, because hotbar sprites are drawn with no container screen
        // open.
        if (isRestylingHotbar() && isHotbarSprite(id.getPath())) return true;
        if (!isRestylingCurrentScreen()) return false;
        String path = id.getPath();
        Style active = currentStyleOrNull();
        // A null active style is grouped with background-replacing styles. That branch can only be
        // reached if the style lookup changes between the two checks.
        if (active == null || active.replacesVanillaBackground()) {
            // The panel is repainted, so vanilla's scrollers, text fields, slot highlights and
            // recipe-book chrome are dropped.
            return path.startsWith("container/") && path.contains("scroller")
                || path.equals("container/anvil/text_field")
                || path.equals("container/anvil/text_field_disabled")
                || path.equals("container/slot_highlight_back")
                || path.equals("container/slot_highlight_front")
                || isRecipeBookSlotSprite(path)
                || isRecipeBookTabSprite(path)
                || isRecipeBookFilterSprite(path)
                || isRecipeBookOverlaySprite(path);
        }
        // Modes that keep vanilla's look drop only the slot highlight.
        return isSlotHighlightSprite(path);
    }

    /** Whether {@code path} is one of the two slot-highlight sprites. */
    public static boolean isSlotHighlightSprite(String path) {
        return path != null && (path.equals("container/slot_highlight_back") || path.equals("container/slot_highlight_front"));
    }

    /** The hotbar, its selection frame and the offhand slot sprites. */
    public static boolean isHotbarSprite(String path) {
        if (path == null) return false;
        return path.equals("hud/hotbar") || path.equals("hud/hotbar_selection")
            || path.equals("hud/hotbar_offhand_left") || path.equals("hud/hotbar_offhand_right");
    }

    /** Set while the hotbar is being drawn. */
    private static boolean restylingHotbar;

    /** Whether the hotbar is being drawn and hotbar restyling is on. */
    public static boolean isRestylingHotbar() {
        // Both the draw flag and the live config must agree, so switching hotbar restyling off in
        // the middle of a frame stops suppression at once.
        return restylingHotbar && hotbarStyleOrNull() != null;
    }

    /**
     * These are not counted and do not nest; the caller must pair begin and end around the hotbar
     * draw.
     */
    public static void beginHotbarRestyle() { restylingHotbar = true; }

    public static void endHotbarRestyle() { restylingHotbar = false; }

    /** Nesting depth of our own draws, which the blit and sprite hooks let through unchanged. */
    private static int passThrough;

    /** Opens a pass-through section; pair it with {@link #endPassThrough()} in a {@code finally}. */
    public static void beginPassThrough() { passThrough++; }

    public static void endPassThrough() {
        // The counter is clamped at zero, so an extra end call cannot leave it negative and turn
        // pass-through off for the next begin.
        if (passThrough > 0) passThrough--;
    }

    public static boolean isPassThrough() { return passThrough > 0; }

    /** {@link #forScreen} for the screen currently open. */
    public static Style currentStyleOrNull() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : forScreen(mc.gui.screen());
    }

    /**
     * The GUI sprite's tint, or 0 for vanilla. Only container and recipe-book sprites of a restyled
     * screen are tinted, never the slot highlight, and nothing during pass-through or the hotbar.
     */
    public static int spriteTint(Identifier sprite) {
        if (sprite == null || isPassThrough() || isRestylingHotbar()) return 0;
        String path = sprite.getPath();
        // Slot highlights are left untinted, and so is anything outside the container/ and
        // recipe_book/ sprite folders.
        if (isSlotHighlightSprite(path) || !(path.startsWith("container/") || path.startsWith("recipe_book/"))) return 0;
        // Only modes that keep and recolor vanilla's textures (Dark and Custom) tint the sprites.
        Style style = currentStyleOrNull();
        return style != null && style.restylesTexture() ? style.textureColor() : 0;
    }

    /** Whether the recipe-book panel texture gets tinted. */
    public static boolean tintsTexture(Identifier texture) {
        if (!isRecipeBookPanelTexture(texture)) return false;
        Style style = currentStyleOrNull();
        return style != null && style.restylesTexture();
    }

    public static boolean isRecipeBookSlotSprite(String path) {
        return path != null && path.startsWith("recipe_book/slot_");
    }

    public static boolean isRecipeBookTabSprite(String path) {
        return path != null && (path.equals("recipe_book/tab") || path.equals("recipe_book/tab_selected"));
    }

    public static boolean isRecipeBookFilterSprite(String path) {
        if (path == null) return false;
        return path.startsWith("recipe_book/filter_") || path.startsWith("recipe_book/furnace_filter_");
    }

    public static boolean isRecipeBookPageSprite(String path) {
        if (path == null) return false;
        return path.equals("recipe_book/page_forward")
            || path.equals("recipe_book/page_forward_highlighted")
            || path.equals("recipe_book/page_backward")
            || path.equals("recipe_book/page_backward_highlighted");
    }

    public static boolean isRecipeBookOverlaySprite(String path) {
        if (path == null) return false;
        return path.equals("recipe_book/overlay_recipe")
            || path.startsWith("recipe_book/crafting_overlay")
            || path.startsWith("recipe_book/furnace_overlay");
    }

    public static boolean isRecipeBookPanelTexture(Identifier id) {
        return id != null && id.getPath().equals("textures/gui/recipe_book.png");
    }

    // ---- chrome decision ----------------------------------------------------

    /** Set while a container screen's background is drawn, together with that screen. */
    private static boolean suppressContainerBlit;
    private static AbstractContainerScreen<?> suppressScreen;

    /** Marks that {@code screen}'s background is being drawn. */
    public static void beginSuppressContainerBlit(AbstractContainerScreen<?> screen) {
        suppressContainerBlit = true;
        suppressScreen = screen;
    }

    public static void endSuppressContainerBlit() {
        suppressContainerBlit = false;
        suppressScreen = null;
    }

    /**
     * {@code true} when this blit matches the panel of the marked screen and that screen's style
     * replaces vanilla's background.
     */
    public static boolean shouldSuppressContainerBlit(int x, int y, int width, int height) {
        // Zero or negative sizes are rejected early, so degenerate blits are never treated as the
        // panel.
        if (!suppressContainerBlit || suppressScreen == null || width <= 0 || height <= 0) return false;
        Style style = forScreen(suppressScreen);
        if (style == null || !style.replacesVanillaBackground()) return false;
        return matchesContainerBlit(suppressScreen, x, y, width, height);
    }

    /**
     * Decides about a single container-panel {@code blit}. Without a marked screen, the open container
     * screen is used. A style that replaces the background draws the panel instead; a style that
     * tints textures redraws the blit tinted.
     *
     * @param tintedBlit the caller's own {@code blit}, used to draw the tinted texture
     * @return {@code true} when the original blit must NOT run
     */
    public static boolean handleContainerBlit(GuiGraphicsExtractor gfx, int x, int y, int width, int height,
                                              RegionBlit tintedBlit) {
        // Draws made inside pass-through come from this class itself and must reach vanilla
        // unchanged, or they would be caught again here.
        if (passThrough > 0 || width <= 0 || height <= 0) return false;
        // The marked screen takes priority; the open screen is only a fallback when the blit
        // happens outside a begin/end pair.
        AbstractContainerScreen<?> screen = suppressContainerBlit ? suppressScreen : null;
        if (screen == null) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.gui.screen() instanceof AbstractContainerScreen<?> open) {
                screen = open;
            }
        }
        if (screen == null || !matchesContainerBlit(screen, x, y, width, height)) return false;
        Style style = forScreen(screen);
        if (style == null) return false;
        if (style.replacesVanillaBackground()) {
            // The call returns true even when drawPanelOnce skips the repeat, so vanilla's panel
            // stays hidden.
            drawPanelOnce(gfx, screen, style);
            return true;
        }
        // Modes that keep vanilla's look without tinting let the original blit run.
        if (!style.restylesTexture()) return false;
        AbstractContainerScreenAccessor access = (AbstractContainerScreenAccessor) screen;
        drawTexture(gfx, style, x, y, width, height, access.dorneno$getLeftPos(), access.dorneno$getTopPos(),
            access.dorneno$getImageWidth(), access.dorneno$getImageHeight(), tintedBlit);
        return true;
    }

    /**
     * Draws the tinted texture through {@code tintedBlit}, with a backdrop blur behind it when the style
     * is translucent or frosted, and clipped to rounded corners when the style has a radius.
     */
    public static void drawTexture(GuiGraphicsExtractor gfx, Style style, int x, int y, int width, int height,
                                   int left, int top, int imageWidth, int imageHeight, RegionBlit tintedBlit) {
        float radius = style.cornerRadius();
        // Blur is drawn only when the panel shows through (opacity below 0.97) or for frosted
        // styles. An empty image has no bounds to blur.
        if ((style.opacity() < 0.97f || style.frosted()) && imageWidth > 0 && imageHeight > 0) {
            long now = System.nanoTime();
            // This is a cheap hash of the bounds, not a unique key. Because of operator precedence
            // it is left<<32 XOR (top*31 + width*7 + height).
            long key = (long) left << 32 ^ (long) top * 31L + (long) imageWidth * 7L + imageHeight;
            // Skip a repeat submit for the same bounds within 0.5 ms.
            if (key != lastBlurKey || now - lastBlurNanos > 500_000L) {
                FrostedGpu.submit(gfx, left, top, left + imageWidth, top + imageHeight,
                    Math.round(radius), CornerMask.ALL,
                    UiPalette.moduleBackdropParams(), UiPalette.moduleBackdropSheen());
            }
            // The key and time are updated even when the submit was skipped, so a steady stream of
            // blits closer than 0.5 ms apart submits only once.
            lastBlurKey = key;
            lastBlurNanos = now;
        }
        int tint = style.textureColor();

        // Our own blits must not be caught by the blit hooks again.
        beginPassThrough();
        try {
            // With no radius the whole region is drawn in one blit. cornerRadius() is 0 in every
            // mode, so this path is always the one taken.
            if (radius <= 0f || imageWidth <= 0 || imageHeight <= 0) {
                tintedBlit.blit(0, 0, width, height, tint);
                return;
            }
            int offsetX = x - left;
            int offsetY = y - top;
            // Fully covered full-width rows are merged into one blit per run; only partially covered
            // edge rows are drawn one row at a time, with the coverage in the alpha.
            int alphaHi = tint >>> 24;
            int rgb = tint & 0x00ffffff;
            // Marks the first row of a pending run of fully covered rows, with -1 meaning no run
            // is open. It is an array so the lambda can change it.
            final int[] runFrom = {-1};
            MapShape.roundedSpans(imageWidth, imageHeight, radius, offsetY, offsetY + height, (dx, row, w, cov) -> {
                int sx = dx - offsetX;
                // The span is clipped to the right edge of this blit's window.
                int sw = Math.min(w, width - sx);
                if (sx < 0 || sw <= 0) return; // span outside this blit's window

                if (cov >= 0.999f && sx == 0 && sw == width) {
                    if (runFrom[0] < 0) runFrom[0] = row;
                    return;
                }
                // A partially covered row ends the current run, so the run is flushed before that
                // row, keeping rows in top-to-bottom order.
                if (runFrom[0] >= 0) {
                    tintedBlit.blit(0, runFrom[0] - offsetY, width, row - runFrom[0], tint);
                    runFrom[0] = -1;
                }
                // Coverage scales only the alpha. Example: alpha 200 with cov 0.5 gives 100.
                tintedBlit.blit(sx, row - offsetY, sw, 1, Math.round(alphaHi * cov) << 24 | rgb);
            });
            // Flushes a run that is still open at the bottom of the window, up to offsetY +
            // height.
            if (runFrom[0] >= 0) {
                tintedBlit.blit(0, runFrom[0] - offsetY, width, offsetY + height - runFrom[0], tint);
            }
        } finally {
            endPassThrough();
        }
    }

    /** Bounds key and time of the last backdrop blur submitted. */
    private static long lastBlurKey;
    private static long lastBlurNanos;

    // ---- panel drawing ------------------------------------------------------

    /** Whether the panel has been drawn in the current pass. */
    private static boolean panelDrawn;

    /** Time and screen of the last panel draw, to skip repeats within 0.5 ms. */
    private static long lastPanelNanos;

    private static AbstractContainerScreen<?> lastPanelScreen;

    /** Starts a panel pass. */
    public static void beginPanelPass() {
        // Clearing lastPanelScreen makes sure the first matching blit of each pass draws the
        // panel, even within 0.5 ms of the previous pass.
        panelDrawn = false;
        lastPanelScreen = null;
    }

    /** Whether a matching blit has drawn the panel in the current pass. */
    public static boolean panelDrawn() { return panelDrawn; }

    /**
     * Paints the replacement background over the screen's image bounds. A repeat for the same screen
     * within 0.5 ms is skipped.
     */
    private static void drawPanelOnce(GuiGraphicsExtractor gfx, AbstractContainerScreen<?> screen, Style style) {
        // Set before the repeat check, so a skipped repeat still counts as the panel having been
        // drawn in this pass.
        panelDrawn = true;
        long now = System.nanoTime();

        if (screen == lastPanelScreen && now - lastPanelNanos < 500_000L) return;
        lastPanelScreen = screen;
        lastPanelNanos = now;

        AbstractContainerScreenAccessor access = (AbstractContainerScreenAccessor) screen;
        int lx = access.dorneno$getLeftPos(), ty = access.dorneno$getTopPos();
        VanillaGuiRenderer.drawContainerBackground(gfx, style,
            lx, ty, lx + access.dorneno$getImageWidth(), ty + access.dorneno$getImageHeight());
    }

    /**
     * True when this blit looks like the screen's panel: as wide as the image, at its left edge (±4 px),
     * and vertically within its bounds (±2 px).
     */
    private static boolean matchesContainerBlit(AbstractContainerScreen<?> screen, int x, int y, int width, int height) {
        AbstractContainerScreenAccessor access = (AbstractContainerScreenAccessor) screen;
        int left = access.dorneno$getLeftPos(), top = access.dorneno$getTopPos();
        int imageWidth = access.dorneno$getImageWidth(), imageHeight = access.dorneno$getImageHeight();
        // The width must match exactly, while the x and y positions allow a few pixels of slack,
        // so narrower sub-blits of the screen are never taken for the panel.
        if (width != imageWidth || Math.abs(x - left) > 4) return false;
        return y >= top - 2 && (y + height) <= top + imageHeight + 2;
    }
}
