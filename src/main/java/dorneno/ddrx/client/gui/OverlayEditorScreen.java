/*
 * Lets the user place HUD overlay panels on screen: they can drag a panel, resize it from a corner
 * handle, remove it, or double-click it to open its settings, with an optional snap to the screen
 * center and to neighbouring panels. Each frame, extractRenderState rebuilds the panel layout from
 * the registry, refills the bounds map, works out which panel is hovered, and decides whether the
 * logo and nav should hide. The mouse handlers then act on that per-frame state. mouseClicked sets
 * exactly one of draggingId or resizingId, mouseDragged writes the new scale or normalized
 * position into the module config, and mouseReleased applies any pending merge, clears the state
 * and saves the config.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.OverlayPanelAnimator;
import dorneno.ddrx.client.render.OverlayPanelLayout;
import dorneno.ddrx.client.render.PanelRenderer;
import dorneno.ddrx.client.render.PerformanceSurface;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.BrandWordmark;
import dorneno.ddrx.client.ui.ThemedText;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.WidgetVisibility;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;
import dorneno.ddrx.client.ui.widget.SegmentedNav;

/**
 * Drag-to-place editor for HUD overlay modules.
 */
public final class OverlayEditorScreen extends DorneNoScreen {
    private static final int PADDING = 4;
    private static final int NAV_SEGMENT_W = 34;
    private static final int NAV_H = 26;
    private static final int LOGO_MARK = 22;
    private static final int NAV_CAPTION_H = 16;
    private static final int NAV_BOTTOM = 34;
    private static final int PANEL_RADIUS = 8;
    private static final int HANDLE_SIZE = 8;
    /**
     * Hit area for the corner handles, 14 px square, which is larger than the 8 px handle that is
     * drawn so the handles are easier to grab.
     */
    private static final int HANDLE_HIT = HANDLE_SIZE + 6;
    /**
     * Colors are ARGB; the hover border shares the drag border's RGB at lower alpha.
     */
    private static final int HOVER_BORDER = 0x667EB8FF;
    private static final int DRAG_BORDER = 0xFF7EB8FF;
    private static final int HANDLE_COLOR = 0xFF2F6FE0;
    private static final int HANDLE_RING = 0xF0FFFFFF;
    private static final int REMOVE_SIZE = 8;
    private static final int REMOVE_COLOR = 0xF0D9434B;
    private static final int REMOVE_HOVER = 0xFFF0545C;
    /**
     * Maps a module id to its panel rectangle {x1, y1, x2, y2} in GUI pixels from the last frame.
     * It is cleared and refilled every frame, and all click and drag hit-tests read it.
     */
    private final Map<String, int[]> bounds = new HashMap<>();
    private String draggingId;
    private String hoveredId;
    private int lastMouseX;
    private int lastMouseY;
    /** Snap-helper states computed during drag. */
    private boolean guideVertical;
    private boolean guideHorizontal;
    /** non-null when a merge would happen on release. */
    private int[] mergeTarget;   // [x1, y1, x2, y2, anchorX, anchorY]
    /**
     * Stays null whenever mergeTarget is null; the two are always set and cleared together.
     */
    private int[] mergePartner;  // partner bounds [x1, y1, x2, y2] for the merge outline
    /** Center-snap tolerance in GUI px. */
    private static final int CENTER_SNAP = 5;
    /** Maximum gap between panels still counted as touching for merges. */
    private static final int MERGE_GAP = 8;
    /** Maximum overlap between panels still accepted for merges. */
    private static final int MERGE_OVERLAP = 6;
    private String resizingId;
    /**
     * Holds the corner code from hitResizeCorner (1, 2 or 3) during a resize, and -1 when no
     * resize is active.
     */
    private int resizeCorner = -1;
    private float resizeStartScale;
    /**
     * Cursor distance from the anchor at the moment the resize began, never below 1, so later
     * scale ratios never divide by zero.
     */
    private double resizeStartDist;
    private int resizeAnchorX;
    private int resizeAnchorY;
    /**
     * Offset from the panel's top-left corner to the grab point, so the panel does not jump under
     * the cursor while it is dragged.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    // Layout of the editor chrome (logo + nav).
    private int logoX;
    private int logoY;
    private int logoW;
    private int logoH;
    private int navX;
    private int navY;
    private int navW;
    private SegmentedNav nav;
    private boolean logoHidden;
    private boolean navHidden;
    /** Overlay panels rebuilt each frame for hit-testing, chrome checks and drawing. */
    private List<OverlayPanelLayout.DrawState> editorDrawStates = List.of();
    private final WidgetHoverMotion logoHover = new WidgetHoverMotion();
    /** Smooth editor-entry state for background dim fade. */
    private float tintProgress;

    public OverlayEditorScreen() {
        super(Component.empty(), false);
    }

    @Override
    protected boolean usesMenuBlur() {
        return false;
    }

    @Override
    protected boolean usesEnterAnimation() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        if (!isMenuVisible()) {
            return;
        }
        // Fade in a light dim instead of a blur so live overlays remain visible.
        tintProgress = Math.min(1.0f, tintProgress + UiMotion.deltaSeconds() * 7.5F);
        float t = UiMotion.smoothStep(tintProgress);
        // At full progress the dim alpha is round(0.60 * 255) = 153, giving a black fill with that
        // alpha in the top byte.
        float dim = 0.60F * t;
        if (dim > 0.001F) {
            gfx.fill(0, 0, this.width, this.height, Math.round(dim * 255.0F) << 24);
        }
    }

    /**
     * Must match the number of segments added in init; otherwise the centered nav width would not
     * fit its buttons.
     */
    private int navButtonCount() { return Branding.isCloudClient() ? 4 : 3; }

    /**
     * Centers the logo on the screen and sits the nav 34 px above the bottom edge. The nav may
     * still be null on the first call from init, and later calls only move it.
     */
    private void computeChromeLayout() {
        logoW = BrandWordmark.lockupWidth(this.font, LOGO_MARK);
        logoH = BrandWordmark.lockupHeight(this.font, LOGO_MARK);
        logoX = this.width / 2 - logoW / 2;
        logoY = (this.height - logoH) / 2;

        navW = SegmentedNav.widthFor(NAV_SEGMENT_W, navButtonCount());
        navX = this.width / 2 - navW / 2;
        navY = this.height - NAV_BOTTOM - NAV_H;
        if (nav != null) {
            nav.setX(navX);
            nav.setY(navY);
        }
    }

    /**
     * Only enabled, available, positionable HUD modules get a panel, so disabled or removed
     * modules vanish from the editor on the next frame.
     */
    private void refreshEditorDrawStates() {
        List<OverlayPanelLayout.PanelEntry> entries = new ArrayList<>();
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            if (!module.isHudElement() || !module.isPositionable()) continue;
            var cfg = module.config();
            if (!cfg.enabled || !module.availability().isAvailable()) continue;
            entries.add(OverlayPanelAnimator.get().measure(font, module, cfg, width, height, false));
        }
        editorDrawStates = OverlayPanelLayout.computeDrawStates(entries, width, height, ConfigManager.get());
    }

    /**
     * hoveredId ends as the last panel in draw order whose body contains the cursor. A handle or
     * remove-button hit counts only if no earlier panel was already hovered, so a later panel's
     * body can still take the hover from an earlier panel's handle.
     */
    private void updateBoundsAndHover(int mouseX, int mouseY) {
        bounds.clear();
        hoveredId = null;
        for (OverlayPanelLayout.DrawState state : editorDrawStates) {
            var entry = state.entry();
            int x = entry.x1();
            int y = entry.y1();
            bounds.put(entry.moduleId(), new int[]{x, y, entry.x2(), entry.y2()});
            if (mouseX >= x && mouseX <= entry.x2() && mouseY >= y && mouseY <= entry.y2()) {
                hoveredId = entry.moduleId();
            }
            // Resize handles and the remove button reach past the panel edge, so they count as hover too.
            if (hoveredId == null && (hitResizeCorner(mouseX, mouseY, x, y, entry.x2(), entry.y2()) >= 0
                    || inHandle(mouseX, mouseY, x, y, HANDLE_SIZE - 1))) {
                hoveredId = entry.moduleId();
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        // Restarts the background dim from zero each time init runs.
        tintProgress = 0.0F;
        computeChromeLayout();

        List<SegmentedNav.Segment> segs = new ArrayList<>();
        segs.add(new SegmentedNav.Segment(Component.translatable("dorneno.editor.mod_browser"), UiIcons::modBrowser,
                () -> setScreenRevealed(new ModBrowserScreen(this))));
        segs.add(new SegmentedNav.Segment(Component.translatable("dorneno.editor.waypoints"), UiIcons::waypoint,
                () -> setScreenRevealed(new WaypointManagerScreen(this))));
        if (Branding.isCloudClient()) {
            segs.add(new SegmentedNav.Segment(Component.translatable("dorneno.editor.friends"), UiIcons::friends,
                    () -> setScreenRevealed(new FriendsScreen(this))));
        }
        segs.add(new SegmentedNav.Segment(Component.translatable("dorneno.editor.settings"), UiIcons::settings,
                () -> setScreenRevealed(new DorneNoSettingsScreen(this))));
        // captionAbove(true) is why navHidden's cover test reaches NAV_CAPTION_H pixels above
        // navY.
        nav = addWidget(new SegmentedNav(navX, navY, NAV_SEGMENT_W, NAV_H, segs).captionAbove(true));
    }

    private void updateLogoHover(int mouseX, int mouseY) {
        boolean motion = UiMotion.uiMotionEnabled();
        // Reads the logoHidden value from the previous frame, because extractRenderState updates
        // the hover before it recomputes logoHidden.
        boolean hovered = !logoHidden && mouseX >= logoX && mouseX < logoX + logoW
                && mouseY >= logoY && mouseY < logoY + logoH;
        logoHover.update(hovered, motion);
    }

    private void drawLogo(GuiGraphicsExtractor gfx) {
        boolean motion = UiMotion.uiMotionEnabled();
        boolean pushed = logoHover.pushTransform(gfx, logoX, logoY, logoX + logoW, logoY + logoH, motion);
        ThemedText.untouched(() -> BrandWordmark.drawLockup(gfx, this.font, logoX, logoY, LOGO_MARK));
        logoHover.popTransform(gfx, pushed);
    }

    /** True when the actively-dragged panel overlaps the rectangle. */
    private boolean draggedModuleCovers(int x1, int y1, int x2, int y2) {
        String active = draggingId != null ? draggingId : resizingId;
        if (active == null) return false;
        int[] b = bounds.get(active);
        if (b == null) return false;
        return b[0] < x2 && b[2] > x1 && b[1] < y2 && b[3] > y1;
    }

    @Override
    protected void renderScreenContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Draw all panel backgrounds before the module content.
        PanelRenderer.drawAllBackgrounds(gfx, editorDrawStates, false);
        var font = this.font;
        for (OverlayPanelLayout.DrawState state : editorDrawStates) {
            var entry = state.entry();
            var cfg = entry.config();
            int x = entry.x1();
            int y = entry.y1();
            // For example, a panel from (40, 20) to (140, 50) is 100 wide and 30 tall.
            int panelWidth = entry.x2() - entry.x1();
            int panelHeight = entry.y2() - entry.y1();
            String moduleId = entry.moduleId();

            // ───── Render module content ─────
            gfx.pose().pushMatrix();
            // Module content draws at (0, 0) in a space shifted by the padding and scaled by the
            // config scale, so the module itself never needs to know its screen position.
            gfx.pose().translate(x + PADDING, y + PADDING);
            if (cfg.scale != 1.0f) gfx.pose().scale(cfg.scale, cfg.scale);
            ThemedText.untouched(() -> ThemedText.module(cfg,
                    () -> entry.module().extractRenderState(gfx, font, 0, 0, cfg)));
            gfx.pose().popMatrix();

            // ───── Outline: dragged > hovered > none ─────
            boolean isDragging = moduleId.equals(draggingId);
            // Hover chrome is suppressed during any drag or resize. The resized panel therefore
            // shows no outline and no handles while it scales.
            boolean isHovered = moduleId.equals(hoveredId)
                    && draggingId == null && resizingId == null;

            if (isDragging) {
                // During drag: bright accent highlight
                drawBorder(gfx, x, y, panelWidth, panelHeight, DRAG_BORDER, 2);
            } else if (isHovered) {
                // Idle hover: subtle outline
                drawBorder(gfx, x, y, panelWidth, panelHeight, HOVER_BORDER, 1);
                drawResizeHandles(gfx, x, y, panelWidth, panelHeight);
                // Uses the mouse position saved in extractRenderState, so the X lights up with the
                // same 14 px hit box that mouseClicked tests.
                drawRemoveButton(gfx, x, y, inHandle(lastMouseX, lastMouseY, x, y, HANDLE_SIZE - 1));
            }
            // Otherwise: no outline (clean look)
        }

        // ───── Live dynamic snap helpers + merge-preview while a panel is dragged ─────
        drawSnapHelpers(gfx);

        drawHint(gfx, font);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Recompute logo/nav layout and panel state so bounds, chrome, hover and paint agree.
        computeChromeLayout();
        refreshEditorDrawStates();
        updateBoundsAndHover(mouseX, mouseY);
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        // Hide chrome while the dragged or resized panel covers it.
        updateLogoHover(mouseX, mouseY);
        // Both cover tests grow the chrome rectangle by PADDING, so the logo or nav hides slightly
        // before the panel actually touches it.
        logoHidden = draggedModuleCovers(logoX - PADDING, logoY - PADDING,
                logoX + logoW + PADDING, logoY + logoH + PADDING);
        navHidden = draggedModuleCovers(navX - PADDING, navY - NAV_CAPTION_H,
                navX + navW + PADDING, navY + NAV_H + PADDING);
        // Keeps the hidden nav out of input as well as out of the drawing.
        if (nav != null) WidgetVisibility.set(nav, !navHidden);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
        if (!isMenuVisible()) return;
        // Chrome draws on top of the panels.
        if (!logoHidden) drawLogo(gfx);
        if (!navHidden && nav != null) nav.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private void drawHint(GuiGraphicsExtractor gfx, Font font) {
        if (draggingId != null || resizingId != null) return;
        Component hint = DorneNoText.styleUi(
                Component.translatable("dorneno.editor.hint"), false);

        // Bottom center, semi transparent
        int y = this.height - 16;
        ThemedText.untouched(() -> gfx.centeredText(font, hint,
                this.width / 2, y, 0xD8C9D1DC));
    }

    private static void drawBorder(GuiGraphicsExtractor gfx, int x, int y, int w, int h, int color, int thickness) {
        // The outline sits outside the panel by its thickness, and its radius grows by the same
        // amount so its corners follow the panel's rounded corners.
        PerformanceSurface.outline(gfx, x - thickness, y - thickness, x + w + thickness, y + h + thickness,
                PerformanceSurface.uiRadius(PANEL_RADIUS + thickness), color, thickness, CornerMask.ALL, true, true, true, true);
    }

    private static void drawResizeHandles(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
        int hs = HANDLE_SIZE;
        int half = hs / 2;
        // The top-left corner gets no handle because the remove button sits there.
        drawHandle(gfx, x + w, y, hs, half);           // top-right
        drawHandle(gfx, x, y + h, hs, half);           // bottom-left
        drawHandle(gfx, x + w, y + h, hs, half);       // bottom-right
    }

    /** Remove (X) button centered on the top-left corner. */
    private static void drawRemoveButton(GuiGraphicsExtractor gfx, int cornerX, int cornerY, boolean hovered) {
        int s = REMOVE_SIZE;
        int half = s / 2;
        int x1 = cornerX - half;
        int y1 = cornerY - half;
        // Draws a ring 8 px square, then a 6 px inner fill whose color switches to the brighter
        // red on hover.
        PerformanceSurface.fill(gfx, x1, y1, x1 + s, y1 + s, PerformanceSurface.uiRadius(half), HANDLE_RING);
        PerformanceSurface.fill(gfx, x1 + 1, y1 + 1, x1 + s - 1, y1 + s - 1,
                PerformanceSurface.uiRadius(half - 1), hovered ? REMOVE_HOVER : REMOVE_COLOR);
        UiIcons.close(gfx, x1 + 2, y1 + 2, s - 4, 0xFFFFFFFF);
    }

    private static void drawHandle(GuiGraphicsExtractor gfx, int cornerX, int cornerY, int hs, int half) {
        // Draw solid square centered at the corner
        int x1 = cornerX - half;
        int y1 = cornerY - half;
        PerformanceSurface.fill(gfx, x1, y1, x1 + hs, y1 + hs, PerformanceSurface.uiRadius(half), HANDLE_RING);
        PerformanceSurface.fill(gfx, x1 + 2, y1 + 2, x1 + hs - 2, y1 + hs - 2,
                PerformanceSurface.uiRadius(half - 2), HANDLE_COLOR);
    }

    /** Returns 1 (top-right), 2 (bottom-left) or 3 (bottom-right) when on a corner handle, otherwise -1. */
    private static int hitResizeCorner(int mx, int my, int x1, int y1, int x2, int y2) {
        // half is 7, so each corner accepts a 14 px square centered on it. The corners are tested
        // in the order top-right, bottom-left, bottom-right, and the first hit wins.
        int half = HANDLE_HIT / 2;
        if (inHandle(mx, my, x2, y1, half)) return 1;
        if (inHandle(mx, my, x1, y2, half)) return 2;
        if (inHandle(mx, my, x2, y2, half)) return 3;
        return -1;
    }

    private static boolean inHandle(int mx, int my, int cx, int cy, int half) {
        // The lower bound is inclusive and the upper bound exclusive, so a square with half 7
        // covers exactly 14 pixels on each axis.
        return mx >= cx - half && mx < cx + half && my >= cy - half && my < cy + half;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The nav gets first refusal on clicks unless it is hidden under a dragged panel.
        if (!navHidden && nav != null && nav.isMouseOver(event.x(), event.y())) {
            return nav.mouseClicked(event, doubleClick);
        }
        // The casts truncate, so a click at 10.7 is tested as pixel 10.
        int mx = (int) event.x();
        int my = (int) event.y();
        if (event.button() == 0) {
            // 1) Disable the module when the hovered panel's X is clicked.
            if (hoveredId != null) {
                int[] hb = bounds.get(hoveredId);
                if (hb != null && inHandle(mx, my, hb[0], hb[1], HANDLE_SIZE - 1)) {
                    String removed = hoveredId;
                    OverlayModuleRegistry.get(removed)
                            .ifPresent(m -> m.config().enabled = false);
                    hoveredId = null;
                    ConfigManager.save();
                    return true;
                }
            }
            // 2) Resize-corner handle press.
            for (var e : bounds.entrySet()) {
                int[] b = e.getValue();
                int corner = hitResizeCorner(mx, my, b[0], b[1], b[2], b[3]);
                if (corner >= 0) {
                    resizingId = e.getKey();
                    resizeCorner = corner;
                    OverlayModuleRegistry.get(e.getKey()).ifPresent(m -> {
                        var cfg = m.config();
                        resizeStartScale = cfg.scale;
                        // Anchor = opposite corner; scale grows with the cursor's
                        // distance from the anchor, so the pointer 'pulls' the panel.
                        resizeAnchorX = cornerCornerX(corner, b[0], b[2]);
                        resizeAnchorY = cornerCornerY(corner, b[1], b[3]);
                        resizeStartDist = Math.hypot(event.x() - resizeAnchorX, event.y() - resizeAnchorY);
                        if (resizeStartDist < 1.0) resizeStartDist = 1.0;
                    });
                    return true;
                }
            }
            // 3) Panel body grabs drag or, on double-click, the mod's detail screen.
            for (var e : bounds.entrySet()) {
                int[] b = e.getValue();
                if (event.x() >= b[0] && event.x() <= b[2] && event.y() >= b[1] && event.y() <= b[3]) {
                    // If the module or its owner cannot be found, the double-click falls through
                    // and starts a normal drag instead.
                    if (doubleClick) {
                        var clicked = OverlayModuleRegistry.get(e.getKey());
                        // Auxiliary display layers open their settings owner's screen.
                        Optional<OverlayModule> module = clicked
                                .isPresent() && clicked.get().settingsOwner() != null
                                ? OverlayModuleRegistry
                                .get(clicked.get().settingsOwner()).or(() -> clicked)
                                : clicked;
                        if (module.isPresent()) {
                            this.closeWithAnimation(() -> this.minecraft.gui.setScreen(
                                    new ModuleDetailScreen(this, module.get())));
                            return true;
                        }
                    }
                    draggingId = e.getKey();
                    dragOffsetX = (int) event.x() - b[0];
                    dragOffsetY = (int) event.y() - b[1];
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // A resize takes precedence, although mouseClicked only ever sets one of the two ids.
        if (resizingId != null) {
            OverlayModuleRegistry.get(resizingId).ifPresent(m -> {
                var cfg = m.config();
                double dist = Math.hypot(event.x() - resizeAnchorX, event.y() - resizeAnchorY);
                // The scale follows the ratio of the current distance to the start distance. For
                // example, a start scale of 1.0 and start distance of 40 dragged to 60 gives 1.5;
                // dragging to 100 would give 2.5, which is clamped to 2.0.
                float s = (float) (resizeStartScale * (dist / resizeStartDist));
                cfg.scale = Math.max(0.5f, Math.min(2.0f, s));
            });
            return true;
        } else if (draggingId != null) {
            OverlayModuleRegistry.get(draggingId).ifPresent(m -> {
                var cfg = m.config();
                int newX = (int) event.x() - dragOffsetX;
                int newY = (int) event.y() - dragOffsetY;
                int[] own = bounds.get(draggingId);
                // If the panel vanished from bounds, w and h become 0, which turns off both
                // snapping and merge search for this event.
                int w = own == null ? 0 : own[2] - own[0];
                int h = own == null ? 0 : own[3] - own[1];
                DorneNoConfig global = ConfigManager.get();
                guideHorizontal = false;
                guideVertical = false;
                if (global.overlaySnapGuides && w > 0) {
                    // Example: w = 100 and a screen width of 400 at newX = 148 puts the center at
                    // 198, within 5 of 200, so newX becomes 150 and the vertical guide shows.
                    if (Math.abs(newX + w / 2 - this.width / 2) <= CENTER_SNAP) {
                        newX = this.width / 2 - w / 2;
                        guideVertical = true;
                    }
                    if (Math.abs(newY + h / 2 - this.height / 2) <= CENTER_SNAP) {
                        newY = this.height / 2 - h / 2;
                        guideHorizontal = true;
                    }
                }
                // Cleared on every drag event, so a stale merge preview never survives a move away
                // from the neighbour.
                mergeTarget = null;
                mergePartner = null;
                if (global.connectAdjacentOverlays && w > 0) {
                    findMergeTarget(draggingId, newX, newY, w, h);
                }
                // Positions are stored as fractions of the screen size clamped to [0, 1]; for
                // example, newX = 150 on a screen 400 wide stores 0.375. A zero-sized screen
                // stores 0.
                float nx = this.width <= 0 ? 0 : Math.max(0f, Math.min(1f, (float) newX / this.width));
                float ny = this.height <= 0 ? 0 : Math.max(0f, Math.min(1f, (float) newY / this.height));
                cfg.x = nx;
                cfg.y = ny;
                // Refreshed on each drag step from the last frame's bounds.
                rememberPlacedSize(m.id(), cfg);
            });
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    /**
     * Finds the closest panel edge the dragged panel can attach to and stores it as the merge preview.
     */
    private void findMergeTarget(String id, int x, int y, int w, int h) {
        // The nearest accepted gap wins. Because the test uses strict less-than, a tie keeps the
        // candidate found first.
        int best = Integer.MAX_VALUE;
        for (var e : bounds.entrySet()) {
            if (e.getKey().equals(id)) continue;
            // Only panels with a background can be merged with.
            OverlayModule other = OverlayModuleRegistry.byId(e.getKey());
            // Panels without a background are skipped; a module id missing from the registry is
            // skipped too.
            if (other == null || !other.usesPanelBackground()) continue;
            int[] o = e.getValue();
            int ow = o[2] - o[0];
            int oh = o[3] - o[1];
            if (ow <= 0 || oh <= 0) continue;
            int overlapX = Math.min(x + w, o[2]) - Math.max(x, o[0]);
            int overlapY = Math.min(y + h, o[3]) - Math.max(y, o[1]);
            // The panels must share at least a third of the smaller width (using integer division)
            // before a vertical stack is considered.
            if (overlapX >= Math.min(w, ow) / 3) {
                int tx = alignEdge(x, w, o[0], o[2]);
                // A positive gap means empty space between the edges and a negative one means
                // overlap. Gaps from -6 to 8 are accepted.
                int gapBelow = o[1] - (y + h);
                int gapAbove = y - o[3];
                if (gapBelow >= -MERGE_OVERLAP && gapBelow <= MERGE_GAP && Math.abs(gapBelow) < best) {
                    best = Math.abs(gapBelow);
                    // Example: dragged (100, 50), 80×30 and partner [90, 85, 190, 125]. Here
                    // overlapX is 80 (at least 26), tx is 90 (a 10-to-10 tie favours the start
                    // edge), and gapBelow is 5, so the target is [90, 55, 170, 85, 0, 2]. The
                    // fifth value is 0 when the panel is aligned to the partner's start edge and 2
                    // otherwise.
                    mergeTarget = new int[]{tx, o[1] - h, tx + w, o[1], (tx == o[0]) ? 0 : 2, 2};
                    mergePartner = o;
                }
                if (gapAbove >= -MERGE_OVERLAP && gapAbove <= MERGE_GAP && Math.abs(gapAbove) < best) {
                    best = Math.abs(gapAbove);
                    // The panel is placed directly below the partner, so the stored anchorY is 0
                    // here instead of the 2 used above.
                    mergeTarget = new int[]{tx, o[3], tx + w, o[3] + h, (tx == o[0]) ? 0 : 2, 0};
                    mergePartner = o;
                }
            }
            // Side-by-side placement uses the same rules on the other axis, with a shared third of
            // the smaller height.
            if (overlapY >= Math.min(h, oh) / 3) {
                int ty = alignEdge(y, h, o[1], o[3]);
                int gapRight = o[0] - (x + w);
                int gapLeft = x - o[2];
                if (gapRight >= -MERGE_OVERLAP && gapRight <= MERGE_GAP && Math.abs(gapRight) < best) {
                    best = Math.abs(gapRight);
                    mergeTarget = new int[]{o[0] - w, ty, o[0], ty + h, 2, (ty == o[1]) ? 0 : 2};
                    mergePartner = o;
                }
                if (gapLeft >= -MERGE_OVERLAP && gapLeft <= MERGE_GAP && Math.abs(gapLeft) < best) {
                    best = Math.abs(gapLeft);
                    mergeTarget = new int[]{o[2], ty, o[2] + w, ty + h, 0, (ty == o[1]) ? 0 : 2};
                    mergePartner = o;
                }
            }
        }
        // Target identical to the current position: nothing to merge.
        if (mergeTarget != null && mergeTarget[0] == x && mergeTarget[1] == y) {
            mergeTarget = null;
            mergePartner = null;
        }
    }

    /** Aligns to the partner's start or end edge, whichever is closer. */
    private static int alignEdge(int pos, int size, int otherStart, int otherEnd) {
        int start = otherStart;
        // For example, pos 100 and size 80 against a partner spanning 90 to 190 gives start 90 and
        // end 110; the distances tie at 10 and the start edge wins.
        int end = otherEnd - size;
        return Math.abs(pos - start) <= Math.abs(pos - end) ? start : end;
    }

    /**
     * Live on-screen helpers.
     */
    private void drawSnapHelpers(GuiGraphicsExtractor gfx) {
        if (draggingId == null) return;
        // RGB only; each fill ORs in its own alpha byte.
        final int accent = 0x4A8CFF;
        if (guideVertical) {
            gfx.fill(this.width / 2, 0, this.width / 2 + 1, this.height, 0xB0000000 | accent);
        }
        if (guideHorizontal) {
            gfx.fill(0, this.height / 2, this.width, this.height / 2 + 1, 0xB0000000 | accent);
        }
        if (mergeTarget != null && mergePartner != null) {
            // Pulse the merge preview.
            float blink = 0.5F + 0.5F * (float) Math.sin(
                    (System.currentTimeMillis() / 1000.0) * Math.PI * 3.2);
            int fillA = Math.round(24f + 40f * blink);
            int lineA = Math.round(112f + 143f * blink);
            int[] t = mergeTarget;
            PerformanceSurface.fill(gfx, t[0], t[1], t[2], t[3],
                    PerformanceSurface.uiRadius(PANEL_RADIUS), (fillA << 24) | accent);
            drawBorder(gfx, t[0], t[1], t[2] - t[0], t[3] - t[1], (lineA << 24) | accent, 1);
            int[] o = mergePartner;
            // The partner's outline runs at 60% of the target's outline alpha.
            drawBorder(gfx, o[0], o[1], o[2] - o[0], o[3] - o[1],
                    (Math.round(lineA * 0.6f) << 24) | accent, 1);
        }
    }

    /** Stores the panel's current GUI-space width and height in its config. */
    private void rememberPlacedSize(String id, ModuleConfig cfg) {
        int[] b = bounds.get(id);
        // Empty or inverted rectangles are ignored, so a missing or degenerate panel never writes
        // a zero size.
        if (b == null || b[2] <= b[0] || b[3] <= b[1]) return;
        cfg.placedW = b[2] - b[0];
        cfg.placedH = b[3] - b[1];
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingId != null || resizingId != null) {
            String id = draggingId != null ? draggingId : resizingId;
            // A merge snaps the panel exactly to the target and stores both anchor values. A plain
            // drag resets both anchors to -1, while a resize leaves the anchors unchanged.
            if (draggingId != null && mergeTarget != null && this.width > 0 && this.height > 0) {
                int[] t = mergeTarget;
                OverlayModuleRegistry.get(id).ifPresent(m -> {
                    // Same normalization as in mouseDragged, applied to the target's top-left
                    // corner.
                    m.config().x = Math.max(0f, Math.min(1f, (float) t[0] / this.width));
                    m.config().y = Math.max(0f, Math.min(1f, (float) t[1] / this.height));
                    m.config().setExtra("anchorX", t[4]);
                    m.config().setExtra("anchorY", t[5]);
                });
            } else if (draggingId != null) {
                OverlayModuleRegistry.get(id).ifPresent(m -> {
                    m.config().setExtra("anchorX", -1);
                    m.config().setExtra("anchorY", -1);
                });
            }
            mergeTarget = null;
            mergePartner = null;
            guideHorizontal = false;
            guideVertical = false;
            // After a resize the bounds still hold the size from the last frame, so the stored
            // size catches up to the new scale only on a later drag or release.
            OverlayModuleRegistry.get(id).ifPresent(
                    m -> rememberPlacedSize(id, m.config()));
            draggingId = null;
            resizingId = null;
            resizeCorner = -1;
            // Every finished drag or resize is saved immediately, not only when the screen closes.
            ConfigManager.save();
            return true;
        }
        return super.mouseReleased(event);
    }

    private static int cornerCornerX(int corner, int x1, int x2) {
        // Together with cornerCornerY, this yields the corner diagonally opposite the pressed
        // handle for codes 1 to 3.
        return (corner == 0 || corner == 2) ? x2 : x1;
    }

    private static int cornerCornerY(int corner, int y1, int y2) {
        return (corner == 0 || corner == 1) ? y2 : y1;
    }

    @Override
    public void onClose() {
        // The saving and the screen switch wait until the close animation finishes.
        closeWithAnimation(() -> {
            ConfigManager.save();
            ModuleDetailScreen.markMenuClosed();
            this.minecraft.gui.setScreen(null);
        });
    }
}
