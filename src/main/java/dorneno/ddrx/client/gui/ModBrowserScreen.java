/*
 * Shows every module flagged for the browser as a scrollable grid of toggle tiles, narrowed by a
 * lowercase search query and a filter chip. init builds the search field and one chip per Filter
 * value, then calls rebuildTiles, which filters and orders modules, lays them out as GridEntry
 * records with unscrolled coordinates and sets the scroll limit. Each frame,
 * prepareFrameAnimations advances the scroll, and the render methods draw the entries shifted by
 * the scroll offset inside a scissor. mouseClicked maps clicks back into content coordinates so it
 * hits the same entries. Changing the query or the chip reruns the layout and returns the scroll
 * to the top.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.DorneNoIcons;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;
import dorneno.ddrx.client.ui.widget.GlassTextField;
import dorneno.ddrx.client.ui.widget.IconButton;
import dorneno.ddrx.client.ui.widget.ModTile;
import dorneno.ddrx.client.ui.widget.PillButton;

/**
 * Grid browser for modules, grouped into Overlay (HUD elements) and Features.
 * Built with the {@link dorneno.ddrx.client.ui.DorneNoScreen} chrome + widget
 * toolkit: section headers, frosted search field, filter chips, tiles with
 * toggle switches and a smooth-scroll list.
 *
 * The active filter chip is static so it survives opening a module and
 * pressing Back.
 *
 * Scrolling: content is scissored between {@link #CONTENT_TOP} and the menu
 * container bottom so nothing draws under the frosted search header or outside
 * the card. Layout uses the same {@link #containerX1()}/{@link #containerX2()}
 * bounds as the container background so the card matches content.
 */
public final class ModBrowserScreen extends DorneNoScreen {

    /**
     * Tile size and spacing in pixels; one column step is TILE_W + GAP = 86, which rebuildTiles
     * divides into the available width to count columns.
     */
    private static final int TILE_W = 78;
    private static final int TILE_H = 58;
    private static final int GAP = 8;
    /**
     * Horizontal screen margin; the container is inset 6 px less than this, so its left edge sits
     * at x = 8.
     */
    private static final int MARGIN = 14;

    // Header layout (absolute Y)
    private static final int SEARCH_H = 20;
    private static final int SEARCH_TOP = 36;
    private static final int SEARCH_GAP = 6;
    private static final int CHIP_H = 16;
    private static final int CHIP_GAP = 6;
    /**
     * SEARCH_TOP 36 plus SEARCH_H 20 and SEARCH_GAP 6 puts the chip row at y = 62, and CONTENT_TOP
     * below it at 62 + 16 + 10 = 88.
     */
    private static final int CHIPS_TOP = SEARCH_TOP + SEARCH_H + SEARCH_GAP;

    /** Top edge of the scrollable tile grid — below the chip row. */
    private static final int CONTENT_TOP = CHIPS_TOP + CHIP_H + 10;

    /** Gap between container bottom and screen bottom. */
    private static final int CONTENT_BOTTOM_MARGIN = 8;

    /**
     * Width of the scrollbar thumb; rebuildTiles, containerX2 and the header separator also
     * subtract SCROLLBAR_W + 4, so room for it is kept even when nothing scrolls.
     */
    private static final int SCROLLBAR_W = 3;
    /** Scroll distance per wheel step. */
    private static final int SCROLL_STEP = 28;

    /** Inter-section gap & height (separator drawn inside content). */
    private static final int SECTION_GAP = 16;
    /**
     * Used only in the render cull test, where it is added to TILE_H to widen the margin before an
     * entry above CONTENT_TOP is skipped.
     */
    private static final int SECTION_H = 12;

    /**
     * Screen shown again by onClose; tiles pass this browser, not parent, to ModuleDetailScreen,
     * so Back from a module returns here.
     */
    private final Screen parent;

    /** Each tile knows its logical (unscrolled) vertical position. */
    private final List<GridEntry> entries = new ArrayList<>();
    /**
     * Lowercased with Locale.ROOT by the search responder; as an instance field it survives
     * rebuildWidgets on resize or a chip click, and init writes it back into the new search box.
     */
    private String searchQuery = "";
    private GlassTextField searchBox;

    /** Smooth pixel-level scroll for the tile grid. */
    private final SmoothScroll scroll = new SmoothScroll(SCROLL_STEP);
    /**
     * Hover progress for the search field, also held while the field has focus; it drives how
     * bright the field background is drawn.
     */
    private final WidgetHoverMotion searchHover = new WidgetHoverMotion();

    /**
     * Each constant carries the translation key of its chip label, and init creates the chips in
     * declaration order.
     */
    private enum Filter {
        ALL("dorneno.browser.filter.all"),
        OVERLAYS("dorneno.browser.filter.overlays"),
        FEATURES("dorneno.browser.filter.features"),
        ACTIVE("dorneno.browser.filter.active");
        final String key;
        Filter(String key) {
            this.key = key;
        }
    }

    /** Static across screen instances — survives opening a module detail view. */
    private static Filter filter = Filter.ALL;
    private final List<PillButton> chips = new ArrayList<>();

    public ModBrowserScreen(Screen parent) {
        super(Component.translatable("dorneno.browser.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        int searchX1 = containerX1();
        int searchX2 = containerX2();
        int searchW = searchX2 - searchX1;

        // The field starts 22 px in from the container edge to leave room for the search icon
        // drawn at x1 + 8 in renderScreenContent.
        searchBox = new GlassTextField(font, searchX1 + 22, SEARCH_TOP, searchW - 22, SEARCH_H, Component.translatable("dorneno.browser.search"));
        searchBox.setMaxLength(48);
        searchBox.setValue(searchQuery);
        searchBox.setUiHint(Component.translatable("dorneno.browser.search_hint"));
        // Every edit lays the grid out again, which also resets the scroll to the top.
        searchBox.setResponder(q -> {
            searchQuery = q.toLowerCase(Locale.ROOT);
            rebuildTiles();
        });
        addWidget(searchBox);

        // init runs again on every rebuildWidgets, so the old chip references are dropped before
        // the new ones are added.
        chips.clear();
        int chipX = containerX1() + 2;
        for (Filter f : Filter.values()) {
            Component label = DorneNoFonts.ui(Component.translatable(f.key));
            // Chip width is the label width plus 18 px of padding; chips run left to right with
            // CHIP_GAP between them and do not wrap.
            int w = font.width(label) + 18;
            // Clicking a chip stores the static filter and rebuilds all widgets, so init recreates
            // the chips with the new accent and reruns rebuildTiles.
            PillButton chip = new PillButton(chipX, CHIPS_TOP, w, CHIP_H, label, () -> {
                filter = f;
                rebuildWidgets();
            });
            chip.accent(filter == f);
            chips.add(addRenderableWidget(chip));
            chipX += w + CHIP_GAP;
        }

        rebuildTiles();
    }

    /** Rebuild grid entries and clamp scroll position. */
    private void rebuildTiles() {
        // Every call starts from an empty entry list with the scroll at the top.
        entries.clear();
        scroll.reset();

        List<OverlayModule> overlay = new ArrayList<>();
        List<OverlayModule> normal = new ArrayList<>();
        for (OverlayModule m : OverlayModuleRegistry.all()) {
            // A module passes only if it is shown in the browser, its lowercased display name
            // contains the query (an empty query matches any name) and it fits the current filter;
            // it then goes to the overlay list if it is a HUD element, otherwise to the feature
            // list.
            if (!m.isShownInBrowser()) continue;
            String name = m.displayName().getString().toLowerCase(Locale.ROOT);
            if (!searchQuery.isEmpty() && !name.contains(searchQuery)) continue;
            if (filter == Filter.ACTIVE && !m.config().enabled) continue;
            if (filter == Filter.OVERLAYS && !m.isHudElement()) continue;
            if (filter == Filter.FEATURES && m.isHudElement()) continue;
            if (m.isHudElement()) overlay.add(m);
            else normal.add(m);
        }
        // Keep satellite tiles grouped right after their overlay when present.
        for (OverlayModule m : new ArrayList<>(normal)) {
            String companion = m.browserCompanionOf();
            if (companion == null) continue;
            for (int i = 0; i < overlay.size(); i++) {
                if (overlay.get(i).id().equals(companion)) {
                    normal.remove(m);
                    overlay.add(i + 1, m);
                    break;
                }
            }
        }

        // columns and X origin — width depends on screen width minus a fixed
        // scrollbar gutter, which is always reserved.
        int availableW = width - MARGIN * 2 - SCROLLBAR_W - 4;
        // Example at width 400: availableW = 400 - 28 - 3 - 4 = 365, columns = 365 / 86 = 4, gridW
        // = 4 * 78 + 3 * 8 = 336, startX = (400 - 336) / 2 = 32. At least one column is kept even
        // on very narrow screens.
        int columns = Math.max(1, availableW / (TILE_W + GAP));
        int gridW = columns * TILE_W + (columns - 1) * GAP;
        int startX = (width - gridW) / 2;

        int cursorY = CONTENT_TOP;
        // Section headers appear only with an empty query and both groups non-empty; each header
        // takes 20 px above its tiles.
        boolean headers = searchQuery.isEmpty() && !overlay.isEmpty() && !normal.isEmpty();

        if (!overlay.isEmpty()) {
            if (headers) {
                // Header entries carry no tile and only a section translation key; their baseX is
                // never read.
                entries.add(new GridEntry(null, 0, cursorY, false, "dorneno.browser.section.overlay"));
                cursorY += 20;
            }
            cursorY = placeTiles(overlay, columns, startX, cursorY);
            // SECTION_GAP is added after the overlay group even when no feature group follows it.
            cursorY += SECTION_GAP;
        }
        if (!normal.isEmpty()) {
            if (headers) {
                entries.add(new GridEntry(null, 0, cursorY, false, "dorneno.browser.section.normal"));
                cursorY += 20;
            }
            cursorY = placeTiles(normal, columns, startX, cursorY);
        }

        // Clamp max scroll to the visible area between CONTENT_TOP and the
        // container bottom.
        int visibleH = height - CONTENT_TOP - CONTENT_BOTTOM_MARGIN;
        // Example at height 300 with content ending at cursorY 400: visibleH = 300 - 88 - 8 = 204,
        // so max scroll = 400 - 88 - 204 = 108. Content shorter than the view gives 0.
        scroll.setMaxScroll(Math.max(0, cursorY - CONTENT_TOP - visibleH));
    }

    /**
     * Places modules row by row from startX and returns the Y just below the last row, including
     * one trailing GAP. Example with 5 modules and 4 columns: four tiles at cursorY, the fifth at
     * cursorY + 66, and the returned Y is cursorY + 132.
     */
    private int placeTiles(List<OverlayModule> modules, int columns, int startX, int cursorY) {
        int col = 0;
        int rowTop = cursorY;
        for (OverlayModule module : modules) {
            int baseX = startX + col * (TILE_W + GAP);
            int baseY = rowTop;
            ModuleConfig cfg = module.config();
            ModuleAvailability avail = module.availability();
            boolean available = avail.isAvailable();
            // Keep grid tiles visually stable: unavailable modules are
            // disabled in place and marked with a subtitle.
            Component subtitle = available
                    ? Component.empty()
                    : Component.translatable("dorneno.browser.unavailable");
            // The toggle writes straight through module::setEnabled; the tile body opens the
            // module's detail screen after the close animation, with this browser as its parent.
            ModTile tile = new ModTile(
                    baseX, baseY, TILE_W, TILE_H,
                    module.displayName(),
                    iconFor(module.id()),
                    cfg.enabled,
                    available,
                    subtitle,
                    module::setEnabled,
                    () -> closeWithAnimation(() -> minecraft.gui.setScreen(new ModuleDetailScreen(this, module)))
            );
            entries.add(new GridEntry(tile, baseX, baseY, true, null));
            col++;
            if (col >= columns) {
                col = 0;
                rowTop += TILE_H + GAP;
            }
        }
        // A partly filled last row still needs its height counted; a full row has already advanced
        // rowTop inside the loop.
        if (col > 0) rowTop += TILE_H + GAP;
        return rowTop;
    }

    /** Standardized menu container rect. The scrollbar reservation
     *  (SCROLLBAR_W + 4 px) is a fixed gutter so layout doesn't jump
     *  depending on content height. */
    private int containerX1() { return MARGIN - 6; }
    /**
     * Fixed top of the container background, 6 px above CONTENT_TOP, so the card starts just below
     * the chip row, which ends at y = 78.
     */
    private int containerY1() { return 82; }
    private int containerX2() { return width - MARGIN + 6 - SCROLLBAR_W - 4; }
    /**
     * Also serves as the lower clip limit and the lower click limit for the grid.
     */
    private int containerY2() { return height - CONTENT_BOTTOM_MARGIN; }

    @Override
    protected void renderScreenPanels(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        UiChrome.container(gfx, containerX1(), containerY1(), containerX2(), containerY2(), CONTENT_RADIUS);
        updateSearchHover(mouseX, mouseY);
        drawSearchFieldChrome(gfx);
    }

    // --- Search Field Hover Animation ---

    private void updateSearchHover(int mouseX, int mouseY) {
        int x1 = containerX1();
        int x2 = containerX2();
        int y1 = SEARCH_TOP;
        int y2 = SEARCH_TOP + SEARCH_H;
        boolean motion = UiMotion.uiMotionEnabled();
        boolean hovered = mouseX >= x1 && mouseX < x2 && mouseY >= y1 && mouseY < y2;
        // The field stays highlighted while focused even after the pointer leaves; the hover box
        // spans the whole container width, including the icon area.
        searchHover.update(hovered || (searchBox != null && searchBox.isFocused()), motion);
    }

    private void drawSearchFieldChrome(GuiGraphicsExtractor gfx) {
        int x1 = containerX1();
        int x2 = containerX2();
        int y1 = SEARCH_TOP;
        int y2 = SEARCH_TOP + SEARCH_H;
        float hover = searchHover.progress();
        int fill = WidgetHoverMotion.brightenOnHover(0xC81A222C, hover);
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, 10, fill, 0x30D2DEEA, 1);
    }

    @Override
    protected void prepareFrameAnimations() {
        // Advanced once per frame before drawing, so scroll.offset() read in renderScreenContent
        // already includes this frame's step.
        scroll.tick();
    }

    @Override
    protected void renderScreenContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        updateSearchHover(mouseX, mouseY);
        drawSearchFieldChrome(gfx);

        int searchX1 = containerX1();
        int searchX2 = containerX2();
        int y1 = SEARCH_TOP;
        int y2 = SEARCH_TOP + SEARCH_H;
        int iconSize = 10;
        int iconY = SEARCH_TOP + (SEARCH_H - iconSize) / 2;
        UiIcons.search(gfx, searchX1 + 8, iconY, iconSize, UiPalette.textMuted());
        // The field is repositioned every frame to the current container bounds, then clipped 1 px
        // inside its top and bottom edges and 2 px inside its right edge so long text stays within
        // the rounded chrome.
        searchBox.place(searchX1 + 22, SEARCH_TOP, searchX2 - searchX1 - 22, SEARCH_H);
        UiScissor.enable(gfx, searchX1 + 22, y1 + 1, searchX2 - 2, y2 - 1);
        searchBox.extractRenderState(gfx, mouseX, mouseY, partialTick);
        gfx.disableScissor(); // restore

        float scrollOffset = scroll.offset();
        int clipBottom = containerY2();

        // Section header & tile positions are recorded during rebuildTiles;
        // here we only cull and draw them.
        UiScissor.enable(gfx, containerX1() + 4, CONTENT_TOP, containerX2() - 4, clipBottom);
        gfx.pose().pushMatrix();
        gfx.pose().translate(0, -scrollOffset);
        // Tiles are drawn in content space, so the mouse Y is moved by the same offset, rounded,
        // for their hover tests.
        int adjustedMY = mouseY + Math.round(scrollOffset);
        for (GridEntry e : entries) {
            float screenY = e.baseY - scrollOffset;
            // Cheap cull of entries lying wholly outside the clip band; anything partly visible is
            // drawn and trimmed by the scissor.
            if (screenY + TILE_H + SECTION_H < CONTENT_TOP || screenY > clipBottom) {
                continue;
            }
            if (!e.isTile) {
                // Section header: label + trailing separator line.
                Component header = DorneNoFonts.uiHeader(Component.translatable(e.sectionKey));
                // Header text starts at MARGIN, and the separator runs from 8 px after the label
                // to the scrollbar gutter, placed at half the font's line height.
                gfx.text(font, header, MARGIN, e.baseY + 2, UiPalette.title(), UiPalette.textShadow());
                int lineX1 = MARGIN + font.width(header) + 8;
                int lineY1 = e.baseY + font.lineHeight / 2 + 1;
                int lineX2 = width - MARGIN - SCROLLBAR_W - 4;
                gfx.fill(lineX1, lineY1, lineX2, lineY1 + 1, UiPalette.light() ? 0x260A1428 : 0x24FFFFFF);
                continue;
            }
            e.tile.extractRenderState(gfx, mouseX, adjustedMY, partialTick);
        }
        gfx.pose().popMatrix();
        gfx.disableScissor(); // restore

        // Empty state when no module passed the filters: a large search icon with a no-results
        // line, centred in the content area.
        if (entries.isEmpty()) {
            int cy = (CONTENT_TOP + clipBottom) / 2 - 16;
            UiIcons.search(gfx, width / 2 - 10, cy, 20, UiPalette.textMuted());
            gfx.centeredText(font, DorneNoFonts.ui(Component.translatable("dorneno.browser.no_results")),
                    width / 2, cy + 28, UiPalette.textMuted());
        }

        if (scroll.canScroll()) {
            drawScrollbar(gfx, clipBottom, scrollOffset);
        }
    }

    private void drawScrollbar(GuiGraphicsExtractor gfx, int clipBottom, float scrollOffset) {
        int trackH = clipBottom - CONTENT_TOP;
        float maxScroll = scroll.maxScroll();
        // Thumb height is trackH² / (trackH + maxScroll), at least 20 px, and its top moves
        // linearly across trackH - barH. Example: trackH 204 and maxScroll 108 give barH 133; at
        // offset 108, barY = 88 + 71 = 159, so the thumb ends at the clip bottom 292.
        int barH = Math.max(20, (int) (trackH * trackH / (trackH + maxScroll)));
        int barY = CONTENT_TOP + (int) (scrollOffset * (trackH - barH) / maxScroll);
        int barX = width - SCROLLBAR_W - 2;
        GlassPanel.fillRounded(gfx, barX, barY, barX + SCROLLBAR_W, barY + barH, 1, UiPalette.scrollThumb());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Search box captures clicks in its own row.
        if (event.y() >= SEARCH_TOP && event.y() < SEARCH_TOP + SEARCH_H) {
            searchBox.onClick(event, doubleClick);
            setFocused(searchBox);
            return true;
        }
        // Grid tiles live below CONTENT_TOP — anything above is chrome and
        // must not trigger a tile. The clip bottom is the lower hit limit so
        // tiles scrolled beyond the content bottom stay inaccessible.
        int clipBottom = containerY2();
        // Only the left button hits tiles; the click Y is moved into content space by the scroll
        // offset and tested against each tile's unscrolled rectangle, and the first match wins.
        // Clicks on headers or gaps fall through to the default handling, which is how the chips
        // receive theirs.
        if (event.button() == 0 && event.y() > CONTENT_TOP && event.y() < clipBottom) {
            double contentY = event.y() + scroll.offset();
            for (GridEntry e : entries) {
                if (!e.isTile) continue;
                double lx = event.x() - e.baseX;
                double ly = contentY - e.baseY;
                if (lx >= 0 && lx < TILE_W && ly >= 0 && ly < TILE_H) {
                    e.tile.handleClick(lx, ly);
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Always consumes the wheel; horizontal scroll is ignored and the grid is the only scroll
        // target.
        scroll.onWheel(scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The focused search field gets keys first; keys it does not handle fall through to the
        // screen's default handling.
        if (getFocused() == searchBox && searchBox.keyPressed(event)) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // While the field has focus, typed characters go only to it, even when it rejects them.
        if (getFocused() == searchBox) return searchBox.charTyped(event);
        return super.charTyped(event);
    }

    /**
     * Maps a module id to its tile icon; unknown ids fall back to the grid icon, and waypoints
     * shares the coordinates icon.
     */
    private static IconButton.IconPainter iconFor(String moduleId) {
        return switch (moduleId) {
            case "fps" -> DorneNoIcons::fps;
            case "ping" -> DorneNoIcons::ping;
            case "coordinates" -> DorneNoIcons::coordinates;
            case "armor" -> DorneNoIcons::armorSlot;
            case "wasd" -> DorneNoIcons::wasd;
            case "cps" -> DorneNoIcons::cps;
            case "effects" -> DorneNoIcons::effect;
            case "shortcuts" -> DorneNoIcons::shortcuts;
            case "crosshair" -> DorneNoIcons::crosshair;
            case "simple_f5" -> DorneNoIcons::perspective;
            case "zoom" -> DorneNoIcons::zoom;
            case "block_overlay" -> DorneNoIcons::blockOverlay;
            case "motion_blur" -> DorneNoIcons::motionBlur;
            case "fullbright" -> DorneNoIcons::fullbright;
            case "adaptive_chunks" -> DorneNoIcons::adaptiveChunks;
            case "custom_gui" -> DorneNoIcons::customGui;
            case "custom_scoreboard" -> DorneNoIcons::scoreboard;
            case "custom_chat" -> DorneNoIcons::customChat;
            case "auto_borderless_fullscreen" -> DorneNoIcons::fullscreen;
            case "voice" -> DorneNoIcons::voice;
            case "waypoints" -> DorneNoIcons::coordinates;
            case "get_direction" -> DorneNoIcons::getDirection;
            case "auto_walk" -> DorneNoIcons::autoWalk;
            case "mob_overlay" -> DorneNoIcons::mobOverlay;
            case "hit_particles" -> DorneNoIcons::hitParticles;
            case "hit_color" -> DorneNoIcons::hitColor;
            case "hit_indicator" -> DorneNoIcons::hitIndicator;
            case "damage_indicator" -> DorneNoIcons::damageIndicator;
            case "visual_settings" -> DorneNoIcons::visualSettings;
            case "custom_f3" -> DorneNoIcons::customF3;
            case "day_night" -> DorneNoIcons::dayNight;
            case "snowy_leaves" -> DorneNoIcons::snowyLeaves;
            case "mojang_screen" -> DorneNoIcons::mojangScreen;
            case "held_light" -> DorneNoIcons::heldLight;
            case "light_levels" -> DorneNoIcons::lightLevels;
            case "compass" -> DorneNoIcons::compass;
            case "usage" -> DorneNoIcons::usage;
            case "minimap" -> DorneNoIcons::minimap;
            case "saturation" -> DorneNoIcons::saturation;
            default -> DorneNoIcons::grid;
        };
    }

    @Override
    public void onClose() {
        // Returns to the parent screen, passing ConfigManager::save so the toggles changed here
        // are saved as part of closing.
        closeToRevealed(parent, ConfigManager::save);
    }

    /**
     * One grid item in unscrolled coordinates: either a tile with isTile true and no section key,
     * or a section header with a null tile and its translation key.
     */
    private record GridEntry(ModTile tile, int baseX, int baseY, boolean isTile, String sectionKey) {}
}
