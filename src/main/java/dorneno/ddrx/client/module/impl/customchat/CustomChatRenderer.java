/*
 * Draws a replacement chat overlay in two layouts, a plain stacked list with optional player heads
 * and speech bubbles with drawn tails, and maps mouse positions back to text styles. Each live
 * frame, renderChat normalises the config, sizes the box from the line count or the open chat
 * screen, and takes the visible entries from CustomChatHistory. The chosen layout then wraps each
 * entry, stacks rows upward from the box bottom with scroll and push offsets, and paints panels
 * and text, recording each drawn line. findStyleAt hit-tests those recorded lines, so it reflects
 * only the last non-preview render. CustomChatViewState carries focus, scroll, container size and
 * reveal progress between frames and is advanced by tick() after each live render.
 */
package dorneno.ddrx.client.module.impl.customchat;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.hud.InGameHudVisibility;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomChatModule;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.PanelRenderer;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiPalette;

/**
 * Has no instances. All mutable state is static and is rewritten by every live render.
 */
public final class CustomChatRenderer {
    /**
     * Cleared at the start of each live renderChat and then filled by drawNormalContent and
     * drawBubbleContent. Each entry holds a drawn line with its screen position (slide offset
     * included, animation scale not), which findStyleAt replays. Preview renders never add to it.
     */
    private static final List<ClickableLine> CLICKABLE_LINES = new ArrayList<>();
    /** Top and bottom of the live chat box; lines scrolled past them are clipped and take no clicks. */
    private static int clickTop, clickBottom;

    /**
     * prepareSharedHud uses these two values to anchor the box: 4 px from the left edge, and 30 px
     * above the bottom of the GUI. maxBoxHeight also subtracts the bottom margin when the chat
     * screen is open.
     */
    public static final int VANILLA_MESSAGE_INDENT = 4;
    public static final int VANILLA_BOTTOM_MARGIN = 30;

    // Preview clamps
    public static final int PREVIEW_MAX_WIDTH = 240;
    public static final int PREVIEW_MAX_HEIGHT = 148;
    /**
     * Caps both the line count that maxBoxHeight uses in preview and the number of entries that
     * visibleEntries returns in preview.
     */
    public static final int PREVIEW_MAX_LINES = 5;

    // Defaults
    public static final int DEFAULT_OWN_BUBBLE_TINT = 0x332F6FED;
    /**
     * ARGB tints for bubbles. bubbleFill blends them over the frosted panel tint, and blendTint
     * caps the share of the tint at 0.55 of its alpha.
     */
    public static final int DEFAULT_OTHER_BUBBLE_TINT = 0x2816181F;
    /**
     * Percent value for the bgOpacity extra; bgOpacityFactor turns the default of 38 into a factor
     * of 0.38.
     */
    public static final int DEFAULT_BG_OPACITY = 38;

    /**
     * Base sizes in GUI pixels at a size factor of 1. Each use multiplies by sizeFactor and
     * rounds, so at chatSize 150 HEAD_SIZE 8 becomes 12 and LINE_GAP 2 becomes 3.
     */
    private static final int HEAD_SIZE = 8;
    private static final int HEAD_GAP = 3;
    private static final int LINE_GAP = 2;
    private static final int NORMAL_PAD = 4;
    private static final int NORMAL_MIN_WIDTH = 48;

    private static final int BUBBLE_PAD_X = 6;
    private static final int BUBBLE_PAD_Y = 4;
    private static final int BUBBLE_GAP = 1;
    private static final int NAME_GAP = 2;
    private static final int TAIL_SIZE = 6;
    /**
     * Entry animation lengths, compared against System.nanoTime ages in animProgress: 0.28 s for
     * list rows and 0.36 s for bubbles.
     */
    private static final long ANIM_NANOS = 280_000_000L;
    private static final long BUBBLE_ANIM_NANOS = 360_000_000L;
    /**
     * Age in GUI ticks after which a message leaves the live view. messageAlpha fades it linearly
     * over the last 40 of these ticks (age 160 to 200). The field is package-visible.
     */
    static final int FADE_TICKS = 200;
    /**
     * Used as the maxLines fallback when the config has no value.
     */
    private static final int MAX_VISIBLE_DEFAULT = 12;

    /**
     * 24-hour hour:minute, applied by formatTime after converting to the system default zone.
     */
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

    private CustomChatRenderer() {}

    // =========================================================================
    // Config defaults & helpers
    // =========================================================================

    public static void ensureDefaults(ModuleConfig cfg) {
        // Each guarded block runs once per config and then sets its flag, so later calls skip it.
        // Only the bgOpacity default and the final scale reset can act again on later calls.
        if (!cfg.extraBoolean("_ccDefaults", false)) {
            cfg.backgroundMode = BackgroundMode.STYLE_DEFAULT;
            cfg.scale = 1.0f;
            cfg.setExtra("_ccDefaults", true);
        }
        if (!cfg.extraBoolean("_ccLayoutV3", false)) {
            // The background returns to STYLE_DEFAULT here only when the mode is NONE and the
            // _ccLayoutV2 flag was set. Any other NONE setting is left alone.
            if (cfg.backgroundMode == BackgroundMode.NONE && cfg.extraBoolean("_ccLayoutV2", false)) {
                cfg.backgroundMode = BackgroundMode.STYLE_DEFAULT;
            }
            cfg.scale = 1.0f;
            cfg.setExtra("_ccLayoutV3", true);
        }
        if (!cfg.extraBoolean("_ccSoftTint", false)) {
            int own = cfg.textColor("own_bubble", DEFAULT_OWN_BUBBLE_TINT);
            int other = cfg.textColor("other_bubble", DEFAULT_OTHER_BUBBLE_TINT);
            // A stored tint is reset to the default when it equals one of the listed values or its
            // alpha byte is above 0x80. For example, 0x90FFFFFF (alpha 0x90) is reset, while the
            // default 0x332F6FED (alpha 0x33) is kept.
            if (own == 0xCC2F6FED || (own >>> 24 & 0xFF) > 0x80) cfg.setTextColor("own_bubble", DEFAULT_OWN_BUBBLE_TINT);
            if (other == 0xCC1A1D24 || other == 0xCC2A2E38 || (other >>> 24 & 0xFF) > 0x80) cfg.setTextColor("other_bubble", DEFAULT_OTHER_BUBBLE_TINT);
            cfg.setExtra("_ccSoftTint", true);
        }
        // Written only when absent, so a stored value of 0 survives; bgOpacityFactor later raises
        // it to 0.05.
        if (!cfg.extra.has("bgOpacity")) {
            cfg.setExtra("bgOpacity", DEFAULT_BG_OPACITY);
        }
        // scale is forced back to 1 on every call, whatever the blocks above did. Chat sizing in
        // this class comes from the chatSize extra through sizeFactor instead.
        cfg.scale = 1.0f;
    }

    public static float bgOpacityFactor(ModuleConfig cfg) {
        // Percent divided by 100 and clamped to 0.05..1. For example, 38 gives 0.38, 0 gives 0.05
        // and 150 gives 1.0.
        return Math.max(0.05f, Math.min(1.0f, cfg.extraInt("bgOpacity", DEFAULT_BG_OPACITY) / 100f));
    }

    public static boolean isBubbles(ModuleConfig cfg) {
        // Compared without regard to case. Any other value, including a missing one, selects the
        // plain list layout.
        return "BUBBLES".equalsIgnoreCase(cfg.extraString("mode", "NORMAL"));
    }

    public static float sizeFactor(ModuleConfig cfg) {
        // chatSize percent clamped to 0.5..2.0. For example, 300 gives 2.0, 20 gives 0.5 and the
        // default 100 gives 1.0.
        int percent = cfg.extraInt("chatSize", 100);
        return Math.max(0.5f, Math.min(2.0f, percent / 100f));
    }

    public static int chatWidth(ModuleConfig cfg) {
        // Unscaled width clamped to 80..480, default 280. Callers multiply it by sizeFactor, so
        // 480 at a factor of 2.0 yields 960 before any preview clamp.
        return Math.max(80, Math.min(480, cfg.extraInt("chatWidth", 280)));
    }

    public static int maxLines(ModuleConfig cfg) {
        // Clamped to 3..40 lines, with 12 as the default.
        return Math.max(3, Math.min(40, cfg.extraInt("maxLines", MAX_VISIBLE_DEFAULT)));
    }

    // =========================================================================
    // Measure
    // =========================================================================

    public static ModuleSize measure(Font font, ModuleConfig cfg, boolean preview) {
        // Runs the same sizing steps as the start of renderChat, so the reported module size
        // matches the box that gets drawn. For example, chatWidth 280 at size 1 gives width 280,
        // which preview then cuts to 240.
        ensureDefaults(cfg);
        float size = sizeFactor(cfg);
        int width = Math.round(chatWidth(cfg) * size);
        int height = maxBoxHeight(font, cfg, size, preview);
        if (preview) {
            width = Math.min(width, PREVIEW_MAX_WIDTH);
            height = Math.min(height, PREVIEW_MAX_HEIGHT);
        }
        return new ModuleSize(width, height);
    }

    // =========================================================================
    // Entry points
    // =========================================================================

    @Nullable
    public static Style findStyleAt(Font font, double mouseX, double mouseY, boolean includeInsertions) {
        // Nothing recorded, or a mouse Y outside the live box, yields null. The box bounds include
        // the top row and exclude the bottom one.
        if (CLICKABLE_LINES.isEmpty() || mouseY < clickTop || mouseY >= clickBottom) {
            return null;
        }
        // A one-slot array lets the lambda store its result. The scanner overwrites the slot on
        // each useful style, so the last matching style found across all recorded lines wins.
        Style[] hit = {null};
        Consumer<Style> scanner = style -> {
            if (style == null) {
                return;
            }
            // A style counts only if it carries a click or hover event, or an insertion when
            // includeInsertions is set. Plain styled text is ignored.
            boolean useful = style.getClickEvent() != null
                    || style.getHoverEvent() != null
                    || (includeInsertions && style.getInsertion() != null);
            if (useful) {
                hit[0] = style;
            }
        };
        // Recorded positions are already in screen space, so each line is rebuilt under an
        // identity pose. The scale applied while a row animates in is not reproduced here.
        Matrix3x2f identity = new Matrix3x2f();
        float mx = (float) mouseX;
        float my = (float) mouseY;
        for (ClickableLine line : CLICKABLE_LINES) {
            // A temporary text render state is built for each recorded line only so the library's
            // cursor lookup can find the text element under the mouse.
            GuiTextRenderState state = new GuiTextRenderState(
                    font, line.text(), identity, line.x(), line.y(), ARGB.white(1.0F), 0, true, true, null);
            ActiveTextCollector.findElementUnderCursor(state, mx, my, scanner);
        }
        return hit[0];
    }

    public static void extractRenderState(GuiGraphicsExtractor gfx, Font font,
                                          int x, int y, ModuleConfig cfg, boolean preview) {
        // Module-system entry point; the preview flag passes straight through.
        renderChat(gfx, font, x, y, cfg, preview);
    }

    public static void renderForOpenChat(GuiGraphicsExtractor gfx, Font font,
                                         int x, int y, ModuleConfig cfg) {
        // Entry point for the open chat screen; always a live render, so it records clickable
        // lines and updates the view state.
        renderChat(gfx, font, x, y, cfg, false);
    }

    /**
     * Draws the chat in its fixed HUD spot only when the HUD is visible and the module registered
     * as custom_chat is a CustomChatModule that is enabled and available.
     */
    public static void prepareSharedHud(GuiGraphicsExtractor gfx) {
        Minecraft mc = Minecraft.getInstance();
        if (!InGameHudVisibility.shouldRender(mc)) {
            return;
        }
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        if (!(module instanceof CustomChatModule chat)
                || !module.config().enabled || !module.availability().isAvailable()) {
            return;
        }
        ModuleConfig cfg = chat.config();
        ensureDefaults(cfg);
        Font font = mc.font;
        // The box top is computed so its bottom sits 30 px above the GUI bottom. For example, with
        // guiHeight 240 and a measured height of 140, y = 240 - 30 - 140 = 70.
        ModuleSize size = measure(font, cfg, false);
        int contentW = Math.max(0, size.width());
        int contentH = Math.max(0, size.height());
        // A zero-size measurement leaves nothing to draw, so rendering is skipped.
        if (contentW <= 0 || contentH <= 0) {
            return;
        }
        int x = VANILLA_MESSAGE_INDENT;
        int y = gfx.guiHeight() - VANILLA_BOTTOM_MARGIN - contentH;
        renderChat(gfx, font, x, y, cfg, false);
    }

    // =========================================================================
    // Core renderer
    // =========================================================================

    private static void renderChat(GuiGraphicsExtractor gfx, Font font,
                                   int x, int y, ModuleConfig cfg, boolean preview) {
        // Recomputes the same width and height as measure so that drawing and the reported size
        // agree.
        ensureDefaults(cfg);
        float size = sizeFactor(cfg);
        int width = Math.round(chatWidth(cfg) * size);
        int maxH = maxBoxHeight(font, cfg, size, preview);
        if (preview) {
            width = Math.min(width, PREVIEW_MAX_WIDTH);
            maxH = Math.min(maxH, PREVIEW_MAX_HEIGHT);
        }

        // Are we inside vanilla's open chat screen?
        Minecraft mc = Minecraft.getInstance();
        // An open chat screen switches maxBoxHeight into full-height mode and is passed to the
        // view as focus.
        boolean screenFocused = mc.gui.screen() instanceof ChatScreen;

        CustomChatViewState view = CustomChatViewState.get();
        // Only live renders touch the shared click list, the click bounds and the view state. A
        // preview render therefore cannot wipe the clicks recorded by the live chat.
        if (!preview) {
            CLICKABLE_LINES.clear();
            // Click bounds cover the whole maximum box, not the drawn container. A click in the
            // empty space above the rows passes the bounds check but matches no line.
            clickTop = y;
            clickBottom = y + maxH;
            view.updateFocus(screenFocused);
        }

        List<CustomChatEntry> entries = visibleEntries(cfg, preview, view);
        // Animations are turned off in preview whatever the config says.
        boolean animate = !preview && cfg.extraBoolean("messageAnimations", true);

        if (isBubbles(cfg)) {
            renderBubbles(gfx, font, x, y, width, maxH, cfg, entries, size, view, animate, preview);
        } else {
            renderNormal(gfx, font, x, y, width, maxH, cfg, entries, size, view, animate, preview);
        }

        if (!preview) {
            // The view advances only after layout has read its scroll, push and container values
            // and set new targets for this frame.
            view.tick();
        }
    }

    // =========================================================================
    // Preview panel — rendered through PanelRenderer.
    // =========================================================================

    private static void paintPreviewPanel(GuiGraphicsExtractor gfx,
                                          int x1, int y1, int x2, int y2,
                                          ModuleConfig panelCfg, CornerMask corners) {
        // A null mask falls back to rounding every corner.
        CornerMask mask = corners != null ? corners : CornerMask.ALL;
        PanelRenderer.drawPanel(gfx, x1, y1, x2, y2, panelCfg, true, mask);
    }

    // =========================================================================
    // Sizing: maxLines → real pixel height
    // =========================================================================

    public static int maxBoxHeight(Font font, ModuleConfig cfg, float size) {
        // Live sizing, without preview caps.
        return maxBoxHeight(font, cfg, size, false);
    }

    public static int maxBoxHeight(Font font, ModuleConfig cfg, float size, boolean preview) {
        Minecraft mc = Minecraft.getInstance();
        // With the chat screen open, the box fills the screen above the input bar. The height is
        // screenH minus 30, the 18 px bar, 4 and 6, with a floor of 40. For example, screenH 240
        // gives 182.
        if (!preview && mc.gui.screen() instanceof ChatScreen
                && mc.getWindow() != null) {
            int screenH = mc.getWindow().getGuiScaledHeight();
            int barH = 18;
            int top = 4;
            int bottom = 6;
            int boxBottom = screenH - VANILLA_BOTTOM_MARGIN - barH - top;
            return Math.max(40, boxBottom - bottom);
        }
        int lines = maxLines(cfg);
        if (preview) {
            lines = Math.min(lines, PREVIEW_MAX_LINES);
        }
        // The line height is scaled and rounded, with a floor of 1. For example, a line height of
        // 9 at size 1.5 gives 13.5, which rounds to 14.
        int lineH = Math.max(1, Math.round(font.lineHeight * size));
        // Bubble rows are estimated as one text line plus a name row, the optional time row,
        // padding, tail and gap. At size 1 with the time off: name 11, body 9 + 8 = 17, tail 6,
        // gap 1, so 35 per row, and 12 lines give 420.
        if (isBubbles(cfg)) {
            int nameH = lineH + Math.round(NAME_GAP * size);
            int timeH = cfg.extraBoolean("showTime", false)
                    ? Math.max(1, Math.round(font.lineHeight * 0.8f * size)) + Math.round(NAME_GAP * size)
                    : 0;
            int bubbleBody = lineH + timeH + Math.round(BUBBLE_PAD_Y * 2 * size);
            int tail = Math.round(TAIL_SIZE * size);
            int oneRow = nameH + bubbleBody + tail + Math.round(BUBBLE_GAP * size);
            return Math.max(oneRow, lines * oneRow);
        }
        // In list mode, with heads shown at size 1: row height max(9, 8) + 2 = 11 and padding 8,
        // so 12 lines give 12 * 11 + 8 = 140.
        int head = cfg.extraBoolean("showHeads", true) ? Math.round(HEAD_SIZE * size) : 0;
        int rowH = Math.max(lineH, head) + Math.round(LINE_GAP * size);
        int pad = Math.round(NORMAL_PAD * 2 * size);
        return Math.max(rowH + pad, lines * rowH + pad);
    }

    // =========================================================================
    // Message list
    // =========================================================================

    private static List<CustomChatEntry> visibleEntries(ModuleConfig cfg, boolean preview, CustomChatViewState view) {
        // The history is seeded before the snapshot is read.
        CustomChatHistory.get().ensureSeeded();
        List<CustomChatEntry> all = CustomChatHistory.get().snapshot();
        // Only a preview with an empty history falls back to demo entries, so the layout editor
        // has something to show.
        if (all.isEmpty() && preview) {
            all = CustomChatHistory.demoEntries();
        }
        Minecraft mc = Minecraft.getInstance();
        // The GUI tick falls back to 0 when there is no GUI, which makes every entry's age
        // relative to 0.
        int tick = mc.gui != null ? mc.gui.hud.getGuiTicks() : 0;
        // History mode (preview, or the view asking for history) applies the search and ignores
        // fading. Live mode applies no search and keeps only messages up to FADE_TICKS old. The
        // query is trimmed and lowercased with the ROOT locale for a case-insensitive substring
        // match.
        boolean showHistory = preview || view.showHistory();
        String query = showHistory ? view.searchQuery().trim().toLowerCase(Locale.ROOT) : "";

        // Filtered pool oldest → newest
        List<CustomChatEntry> pool = new ArrayList<>();
        for (CustomChatEntry entry : all) {
            if (!query.isEmpty() && !entry.plainText().toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            if (!showHistory) {
                // With tick 1000, an entry added at 790 has age 210 and is dropped, while one
                // added at 800 has age 200 and is kept, even though messageAlpha gives it 0.
                int age = tick - entry.addedTick();
                if (age > FADE_TICKS) {
                    continue;
                }
            }
            pool.add(entry);
        }

        // The scroll offset counts entries and applies only in history mode; live mode is always
        // pinned to the newest message.
        int scroll = showHistory ? CustomChatHistory.get().scrollOffset() : 0;

        // Three entries per configured line, at least 24, plus the rows scrolled up, leaving room
        // for wrapped and scrolled rows without laying out the whole history.
        int maxVisible = Math.max(maxLines(cfg) * 3, 24) + scroll;

        // Newest first, capped at maxVisible
        List<CustomChatEntry> filtered = new ArrayList<>();
        // Walks from the newest entry backwards, so the cap drops the oldest matches.
        for (int i = pool.size() - 1; i >= 0 && filtered.size() < maxVisible; i--) {
            filtered.add(pool.get(i));
        }

        if (showHistory) {
            // Converts the entry offset into a pixel target using the approximate row height,
            // floored at 8. With approx 11 and scroll 3 the target is 33 px; with 50 entries in
            // the pool the maximum is 49 * 11 = 539.
            float approx = Math.max(8f, CustomChatHistory.get().approxRowHeight());
            float maxPx = Math.max(0f, Math.max(0, pool.size() - 1) * approx);
            view.setScrollTargetPx(scroll * approx, maxPx);
        }

        // back to oldest → newest for rendering
        List<CustomChatEntry> ordered = new ArrayList<>(filtered.size());
        // Reversed back so the layouts can index the newest entry at the end.
        for (int i = filtered.size() - 1; i >= 0; i--) {
            ordered.add(filtered.get(i));
        }
        if (preview && ordered.size() > PREVIEW_MAX_LINES) {
            // Preview keeps only the five newest entries.
            return ordered.subList(ordered.size() - PREVIEW_MAX_LINES, ordered.size());
        }
        return ordered;
    }

    // =========================================================================
    // Normal mode
    // =========================================================================

    private static void renderNormal(GuiGraphicsExtractor gfx, Font font,
                                     int x, int y, int width, int maxH,
                                     ModuleConfig cfg, List<CustomChatEntry> entries, float size,
                                     CustomChatViewState view, boolean animate, boolean preview) {
        int lineH = Math.max(1, Math.round(font.lineHeight * size));
        boolean showHeads = cfg.extraBoolean("showHeads", true);
        int head = showHeads ? Math.round(HEAD_SIZE * size) : 0;
        int headGap = Math.round(HEAD_GAP * size);
        int gap = Math.round(LINE_GAP * size);
        int pad = Math.round(NORMAL_PAD * size);
        boolean highlight = cfg.extraBoolean("nameHighlight", true);
        int minW = Math.round(NORMAL_MIN_WIDTH * size);
        Minecraft mc = Minecraft.getInstance();
        int tick = mc.gui != null ? mc.gui.hud.getGuiTicks() : 0;
        boolean showHistory = preview || view.showHistory();

        // ---- 1. Prepare line wrapping for every entry ----
        List<PreparedNormal> prepared = new ArrayList<>(entries.size());
        for (CustomChatEntry entry : entries) {
            // The wrap width is the box width minus both paddings, minus the head and gap when
            // this row shows a head, with a floor of 8. For example, width 280 at size 1 with a
            // head: 280 - 8 - 11 = 261.
            int textBudget = width - pad * 2;
            boolean rowHead = showHeads && hasHead(entry.senderName());
            if (rowHead) textBudget -= head + headGap;
            Component drawn = styleMessage(entry, cfg, highlight);
            List<FormattedCharSequence> lines = font.split(drawn, Math.max(8, textBudget));
            // A row is at least one line tall, or as tall as the head when one is shown. rowH adds
            // the line gap, and contentW adds the head and gap to the widest wrapped line.
            int contentH = Math.max(lines.size() * lineH, rowHead ? head : lineH);
            int textW = 0;
            for (FormattedCharSequence line : lines) textW = Math.max(textW, font.width(line));
            int contentW = textW + (rowHead ? head + headGap : 0);
            prepared.add(new PreparedNormal(entry, lines, contentH, contentH + gap, contentW));
        }

        // ---- Register the NEWEST entry's height as the scroll-wheel unit ----
        if (!preview && !prepared.isEmpty()) {
            PreparedNormal newest = prepared.get(prepared.size() - 1);
            CustomChatHistory.get().setApproxRowHeight(newest.rowH);
            view.noteMessageArrival(CustomChatHistory.get().size(),
                    newest.entry.sentAtMillis(), newest.rowH);
        }

        // Scroll applies only in live history mode, and push applies in every live render; preview
        // uses neither.
        float scrollPx = (!preview && showHistory) ? view.scrollPx() : 0f;
        float push = preview ? 0f : view.pushPx();

        // ---- 2. Compute actual measured bounds + natural container size ----
        List<NormalRow> rows = new ArrayList<>();
        // Rows stack upward from the box bottom minus padding. A positive scroll moves rows down,
        // bringing older ones into the box. Rows wholly outside the box are skipped but still move
        // the cursor. The loop stops once the cursor is more than a full box height above the top,
        // e.g. above y = -40 for y 100 and maxH 140.
        float cursorBottom = y + maxH - pad + scrollPx + push;
        float topBound = y + maxH, bottomBound = y;
        float maxRowW = 0f;
        float minVis = 0f;
        for (int i = prepared.size() - 1; i >= 0; i--) {
            PreparedNormal prep = prepared.get(i);
            float rowTop = cursorBottom - prep.rowH;
            float rowBottom = rowTop + prep.contentH;
            if (rowBottom <= y || rowTop >= y + maxH) {
                cursorBottom = rowTop;
                if (cursorBottom + prep.rowH < y - maxH) break;
                continue;
            }
            // Only rows that fall in the box get animation factors. minVis keeps the highest base
            // alpha among them, which step 4 uses to fade the background.
            AnimFactors anim = resolveAnim(prep.entry, tick, showHistory, view, animate, ANIM_NANOS, false);
            float base = messageAlpha(prep.entry, tick, showHistory);
            minVis = Math.max(minVis, base);
            rows.add(new NormalRow(prep.entry, prep.lines, Math.round(rowTop), prep.contentH, prep.rowH,
                    anim.drawAlpha(), anim.progress(), anim.slide()));
            topBound = Math.min(topBound, rowTop);
            bottomBound = Math.max(bottomBound, rowBottom);
            maxRowW = Math.max(maxRowW, prep.contentW);
            cursorBottom = rowTop;
        }
        // The natural height spans the visible rows plus both paddings, capped at maxH. For
        // example, rows from 180 to 236 with pad 4 give 56 + 8 = 64. The natural width is the
        // widest row plus padding, at least minW and at most the box width.
        float naturalH = rows.isEmpty() ? 0f : Math.min(maxH, (bottomBound - topBound) + pad * 2f);
        float naturalW = rows.isEmpty() ? 0f : Math.min(width, Math.max(minW, maxRowW + pad * 2f));

        // An empty preview still shows a one-line box at least 120 * size wide.
        if (entries.isEmpty() && preview) {
            naturalH = Math.min(maxH, lineH + pad * 2f);
            naturalW = Math.min(width, Math.max(minW, Math.round(120f * size)));
        }

        // ---- 3. Chat appears HUGGING the bottom: top edge rises, bottom fixed ----
        float drawH, drawW;
        // In live history mode the drawn size comes from the view's eased container values.
        // Otherwise the natural size is drawn at once, and live renders still update the view's
        // targets in both cases.
        if (!preview && showHistory) {
            view.setContainerTargetH(naturalH);
            view.setContainerTargetW(naturalW);
            drawH = Math.max(0f, Math.min(maxH, view.containerH()));
            drawW = Math.max(0f, Math.min(width, view.containerW()));
        } else {
            drawH = Math.max(0f, Math.min(maxH, naturalH));
            drawW = Math.max(0f, Math.min(width, naturalW));
            if (!preview) {
                view.setContainerTargetH(naturalH);
                view.setContainerTargetW(naturalW);
            }
        }

        // The bottom edge stays fixed at y + maxH, and the top rises by the drawn height.
        int boxBottom = y + maxH;
        int boxTop = Math.round(boxBottom - drawH);
        int boxRight = Math.round(x + drawW);

        // ---- 4. Background / outline — always around the visible container ----
        if (cfg.backgroundMode != BackgroundMode.NONE && drawH > 4f && drawW > 4f) {
            // Background visibility is 1 for an empty preview. When rows exist it is at least 0.55
            // in live mode or 1 in history. With no rows it falls to minVis, which is 0. For
            // example, live rows at bgOpacity 38 give 0.55 * 0.38 = 0.209.
            float visibility = minVis;
            if (preview && rows.isEmpty()) {
                visibility = 1f;
            } else if (!rows.isEmpty()) {
                visibility = Math.max(visibility, showHistory ? 1f : 0.55f);
            }
            float containerAlpha = clamp01(visibility) * bgOpacityFactor(cfg);
            ModuleConfig panelCfg = messagePanelConfig(cfg, containerAlpha);
            if (preview) {
                // Preview goes through paintPreviewPanel with every corner rounded; the live panel
                // call takes no mask.
                paintPreviewPanel(gfx, x, boxTop, boxRight, boxBottom, panelCfg, CornerMask.ALL);
            } else {
                PanelRenderer.drawPanel(gfx, x, boxTop, boxRight, boxBottom, panelCfg, true);
            }
        }

        // ---- 5. Content (text + heads) inside the panel only ----
        drawNormalContent(gfx, font, cfg, x, boxTop, boxRight, boxBottom, drawW,
                lineH, showHeads, head, headGap, pad, rows, !preview);
    }

    private static void drawNormalContent(GuiGraphicsExtractor gfx, Font font,
                                          ModuleConfig cfg, int x, int boxTop, int boxRight, int boxBottom,
                                          float drawW, int lineH, boolean showHeads, int head, int headGap,
                                          int pad, List<NormalRow> rows, boolean recordClicks) {
        // Content is clipped to the drawn container. The top is floored at 0 and the right edge is
        // kept at least 1 px past x, so the clip never inverts. Both exits below turn the clip
        // off.
        UiScissor.enable(gfx, x, Math.max(0, boxTop), Math.max(x + 1, boxRight), boxBottom);

        if (rows.isEmpty()) {
            gfx.disableScissor();
            return;
        }

        for (NormalRow row : rows) {
            // Rows at or below 0.02 alpha are neither drawn nor recorded for clicks.
            if (row.drawAlpha() <= 0.02f) {
                continue;
            }
            gfx.pose().pushMatrix();
            float slide = row.slide();
            // While a row animates in, it scales from 0.92 up to 1 around its centre and is
            // shifted by slide. After that only the slide, if any, remains. Recorded click
            // positions include the slide but not the scale.
            if (row.anim() < 1f) {
                float s = 0.92f + 0.08f * row.anim();
                float cx = x + drawW * 0.5f;
                float cy = row.rowTop() + row.contentH() * 0.5f;
                gfx.pose().translate(cx, cy + slide);
                gfx.pose().scale(s, s);
                gfx.pose().translate(-cx, -cy);
            } else if (slide != 0f) {
                gfx.pose().translate(0, slide);
            }

            int rowX = x + pad;
            int textX = rowX;
            int textY = row.rowTop();

            if (showHeads && hasHead(row.entry.senderName())) {
                // The head is centred vertically in the row's content, and the text starts after
                // the head plus the gap.
                int headY = row.rowTop() + Math.max(0, (row.contentH() - head) / 2);
                drawHead(gfx, row.entry.senderName(), rowX, headY, head, row.drawAlpha());
                textX += head + headGap;
            }

            // White text with the row alpha: drawAlpha 0.5 gives alpha 128, i.e. 0x80FFFFFF.
            int color = 0xFFFFFF | (Math.round(row.drawAlpha() * 255f) << 24);
            int ly = textY;
            for (FormattedCharSequence line : row.lines()) {
                OverlayText.draw(gfx, font, line, textX, ly, color, cfg);
                if (recordClicks) {
                    // Stores the unscaled text position with the slide included, the same frame of
                    // reference that findStyleAt uses.
                    CLICKABLE_LINES.add(new ClickableLine(textX, Math.round(ly + slide), line));
                }
                ly += lineH;
            }
            gfx.pose().popMatrix();
        }
        gfx.disableScissor();
    }

    // =========================================================================
    // Bubbles mode — tails drawn pixel-by-pixel.
    // =========================================================================

    private static void renderBubbles(GuiGraphicsExtractor gfx, Font font,
                                      int x, int y, int width, int maxH,
                                      ModuleConfig cfg, List<CustomChatEntry> entries, float size,
                                      CustomChatViewState view, boolean animate, boolean preview) {
        Minecraft mc = Minecraft.getInstance();
        int tick = mc.gui != null ? mc.gui.hud.getGuiTicks() : 0;
        boolean highlight = cfg.extraBoolean("nameHighlight", true);
        boolean showTime = cfg.extraBoolean("showTime", false);
        boolean showHistory = preview || view.showHistory();

        // The tail is at least 4 px, even at small sizes.
        int tail = Math.max(4, Math.round(TAIL_SIZE * size));
        int gap = Math.round(BUBBLE_GAP * size);

        // ---- 1. Prepare layout for every entry ----
        List<PreparedBubble> prepared = new ArrayList<>(entries.size());
        for (CustomChatEntry entry : entries) {
            // Each entry is laid out once here, and the resulting widths and heights drive both
            // the stacking and the drawing.
            BubbleLayout layout = layoutBubble(font, cfg, entry, width, size, tail, showTime);
            prepared.add(new PreparedBubble(entry, layout));
        }

        // ---- Register newest bubble as scroll unit ----
        if (!preview && !prepared.isEmpty()) {
            PreparedBubble newest = prepared.get(prepared.size() - 1);
            // The scroll unit here is the newest bubble's full height plus the gap between
            // bubbles.
            CustomChatHistory.get().setApproxRowHeight(newest.layout.height + gap);
            view.noteMessageArrival(CustomChatHistory.get().size(),
                    newest.entry.sentAtMillis(), newest.layout.height + gap);
        }

        float scrollPx = (!preview && showHistory) ? view.scrollPx() : 0f;
        float push = preview ? 0f : view.pushPx();

        // ---- 2. Stack bubbles bottom-up ----
        List<BubbleRow> rows = new ArrayList<>();
        // Unlike the list layout there is no padding: stacking starts at the box bottom, and each
        // bubble moves the cursor up by its height plus the gap. The same skip and stop rules
        // apply. Rows at or below 0.02 alpha are dropped here, so they are not drawn, recorded or
        // given a background.
        float cursorBottom = y + maxH + scrollPx + push;
        for (int i = prepared.size() - 1; i >= 0; i--) {
            PreparedBubble prep = prepared.get(i);
            float rowTop = cursorBottom - prep.layout.height;
            float rowBottom = rowTop + prep.layout.height;
            if (rowBottom <= y || rowTop >= y + maxH) {
                cursorBottom = rowTop - gap;
                if (cursorBottom + prep.layout.height < y - maxH) break;
                continue;
            }
            AnimFactors anim = resolveAnim(prep.entry, tick, showHistory, view, animate, BUBBLE_ANIM_NANOS, true);
            if (anim.drawAlpha() > 0.02f) {
                rows.add(new BubbleRow(prep.entry, prep.layout, Math.round(rowTop), anim.drawAlpha(), anim.slide(), anim.progress()));
            }
            cursorBottom = rowTop - gap;
        }

        // ---- 3. Bubble backgrounds ----
        UiScissor.enable(gfx, x - 2, y, x + width + 2, y + maxH);

        // An empty list draws a hint instead, in history view or preview only. The message changes to
        // the search wording when a non-blank search is active in history view.
        if (entries.isEmpty()) {
            Component hint = DorneNoFonts.ui(Component.translatable(
                    showHistory && !view.searchQuery().isBlank()
                            ? "dorneno.module.custom_chat.search_empty"
                            : "dorneno.module.custom_chat.empty"));
            // The hint sits one line height plus 2 px above the box bottom and is clamped so it
            // never goes above y + 2 on very short boxes.
            int ty = y + maxH - font.lineHeight - 2;
            if (showHistory) gfx.text(font, hint, x + 2, Math.max(y + 2, ty), 0x80FFFFFF, false);
            gfx.disableScissor();
            return;
        }

        // Each bubble body is drawn below its name row, shifted by its slide. Own and other
        // messages get mirrored corner masks, matching drawBubbleTail, which puts own tails on the
        // right edge and other tails on the left.
        if (cfg.backgroundMode != BackgroundMode.NONE) {
            for (BubbleRow row : rows) {
                int bubbleY = Math.round(row.rowTop() + row.layout.nameHeight + row.slide());
                int fill = bubbleFill(cfg, row.entry, highlight, row.drawAlpha());
                CornerMask corners = row.entry.ownMessage()
                        ? new CornerMask(true, true, true, false)
                        : new CornerMask(true, true, false, true);
                ModuleConfig panelCfg = bubblePanelConfig(cfg, fill);
                if (preview) {
                    paintPreviewPanel(gfx, x, bubbleY, x + row.layout.bubbleWidth,
                            bubbleY + row.layout.bubbleHeight, panelCfg, corners);
                } else {
                    PanelRenderer.drawPanel(gfx, x, bubbleY, x + row.layout.bubbleWidth,
                            bubbleY + row.layout.bubbleHeight, panelCfg, true, corners);
                }
            }
        }

        // Backgrounds and content each set and clear their own clip, the content pass reusing the
        // same bounds.
        gfx.disableScissor();

        drawBubbleContent(gfx, font, x, y, width, maxH, cfg, size,
                highlight, showTime, tail, rows, !preview);
    }

    private static void drawBubbleContent(GuiGraphicsExtractor gfx, Font font,
                                          int x, int y, int width, int maxH,
                                          ModuleConfig cfg, float size,
                                          boolean highlight, boolean showTime, int tail,
                                          List<BubbleRow> rows, boolean recordClicks) {
        UiScissor.enable(gfx, x - 2, y, x + width + 2, y + maxH);

        // Tails
        if (cfg.backgroundMode != BackgroundMode.NONE) {
            // All tails are drawn before any text, so every message's text lands above every tail.
            for (BubbleRow row : rows) {
                int bubbleY = Math.round(row.rowTop() + row.layout.nameHeight + row.slide());
                int fill = bubbleFill(cfg, row.entry, highlight, row.drawAlpha());
                drawBubbleTail(gfx, x, bubbleY, row.layout.bubbleWidth, row.layout.bubbleHeight,
                        row.entry.ownMessage(), fill, tail, cfg);
            }
        }

        for (BubbleRow row : rows) {
            gfx.pose().pushMatrix();
            // Bubbles scale from 0.90 up to 1 while animating, a wider range than list rows,
            // around the bubble's centre. Fully settled bubbles still apply their slide.
            if (row.anim() < 1f) {
                float s = 0.90f + 0.10f * row.anim();
                float cx = x + row.layout.bubbleWidth * 0.5f;
                float cy = row.rowTop() + row.layout.height * 0.5f;
                gfx.pose().translate(cx, cy + row.slide());
                gfx.pose().scale(s, s);
                gfx.pose().translate(-cx, -cy);
            } else {
                gfx.pose().translate(0, row.slide());
            }

            int bubbleX = x;
            int nameColor = applyAlpha(cfg.textColor("name_highlight", 0xFFFFD36A), row.drawAlpha());
            // The sender name row is drawn only for other players' messages that have a sender and
            // a name row in the layout.
            if (row.entry.senderName() != null && !row.entry.ownMessage() && row.layout.nameHeight > 0) {
                int nameY = row.rowTop();
                Component name = Component.literal(row.entry.senderName())
                        .setStyle(DorneNoFonts.moduleTextStyle().withColor(nameColor));
                OverlayText.draw(gfx, font, name, bubbleX + Math.round(NAME_GAP * size), nameY, nameColor, cfg);
            }

            // The slide is left out here because the pose translation above already applies it,
            // whereas the background pass added it to bubbleY directly.
            int bubbleY = row.rowTop + row.layout.nameHeight;
            int textX = bubbleX + Math.round(BUBBLE_PAD_X * size);
            int textY = bubbleY + Math.round(BUBBLE_PAD_Y * size);
            int textColor = applyAlpha(highlight && row.entry.mentionsLocalPlayer()
                    ? cfg.textColor("message_highlight", 0xFFFFE08A) : 0xFFFFFFFF, row.drawAlpha());
            Component drawn = styleMessage(row.entry, cfg, highlight);
            // Re-wraps at the layout's innerTextWidth so the lines match the count that
            // layoutBubble measured.
            List<FormattedCharSequence> lines = font.split(drawn, row.layout.innerTextWidth);
            int lineH = Math.max(1, Math.round(font.lineHeight * size));
            for (FormattedCharSequence line : lines) {
                OverlayText.draw(gfx, font, line, textX, textY, textColor, cfg);
                if (recordClicks) {
                    CLICKABLE_LINES.add(new ClickableLine(textX, Math.round(textY + row.slide()), line));
                }
                textY += lineH;
            }
            // The time goes below the last text line, offset by 1 * size.
            if (showTime && row.layout.timeHeight > 0) {
                String time = formatTime(row.entry.sentAtMillis());
                int timeColor = applyAlpha(0x90A8B0C0, row.drawAlpha());
                OverlayText.draw(gfx, font, time, textX, textY + Math.round(1 * size), timeColor, cfg);
            }

            gfx.pose().popMatrix();
        }

        gfx.disableScissor();
    }

    // =========================================================================
    // Shared helpers
    // =========================================================================

    private record AnimFactors(float progress, float drawAlpha, float slide) {}

    private static AnimFactors resolveAnim(CustomChatEntry entry, int tick, boolean showHistory,
                                           CustomChatViewState view, boolean animate,
                                           long durationNanos, boolean bubbleEase) {
        // Messages past the fade window appear only through the history reveal, which takes one
        // shared progress from the view for all such rows. Recent messages animate from their own
        // creation time. The slide starts at 6 px for rows or 10 px for bubbles and shrinks to 0.
        // For example, list progress 0.5 gives slide 3, while bubble raw progress 0.5 eases to
        // 0.875, giving slide 1.25.
        boolean liveVisible = tick - entry.addedTick() <= FADE_TICKS;
        float baseAlpha = messageAlpha(entry, tick, showHistory);
        float progress;
        float slide;
        if (!liveVisible && (view.isClosing() || showHistory)) {
            progress = view.historyRevealProgress(animate);
            slide = (1f - progress) * (bubbleEase ? 10f : 6f);
        } else {
            progress = animate ? animProgress(entry, durationNanos) : 1f;
            if (bubbleEase) {
                progress = easeOutCubic(progress);
            }
            slide = (1f - progress) * (bubbleEase ? 10f : 6f);
        }
        float drawAlpha = baseAlpha * progress;
        return new AnimFactors(progress, drawAlpha, slide);
    }

    private record BubbleLayout(int bubbleWidth, int bubbleHeight, int nameHeight, int height, int innerTextWidth, int timeHeight) {}

    private static String formatTime(long sentAtMillis) {
        // Converts the send time to local wall-clock time in the system default zone before
        // formatting.
        LocalTime time = Instant.ofEpochMilli(sentAtMillis).atZone(ZoneId.systemDefault()).toLocalTime();
        return TIME_FMT.format(time);
    }

    private static ModuleConfig messagePanelConfig(ModuleConfig src, float alpha) {
        // Builds a throwaway panel config with outline settings copied and every color's alpha
        // multiplied by the given factor. Gradient modes keep their mode and both colors. Every
        // other mode becomes a custom color, using either the custom background color or the
        // frosted tint. For example, alpha 0.5 turns an alpha byte of 0xCC into 0x66.
        ModuleConfig panel = new ModuleConfig();
        panel.outlineEnabled = src.outlineEnabled;
        panel.outlineColor = applyAlpha(src.outlineColor, alpha);
        panel.outlineThickness = src.outlineThickness;
        panel.gradientHorizontal = src.gradientHorizontal;
        if (src.backgroundMode.isGradient()) {
            panel.backgroundMode = src.backgroundMode;
            panel.customBackgroundColor = applyAlpha(src.customBackgroundColor, alpha);
            panel.gradientEndColor = applyAlpha(src.gradientEndColor, alpha);
        } else {
            int fill = (src.backgroundMode == BackgroundMode.CUSTOM_COLOR)
                    ? src.customBackgroundColor
                    : UiPalette.moduleFrostedTint(src);
            panel.backgroundMode = BackgroundMode.CUSTOM_COLOR;
            panel.customBackgroundColor = applyAlpha(fill, alpha);
        }
        return panel;
    }

    private static ModuleConfig bubblePanelConfig(ModuleConfig src, int fill) {
        // A solid panel in the given fill. The outline's alpha scales with the fill's alpha, so
        // the outline fades along with the bubble.
        ModuleConfig panel = new ModuleConfig();
        panel.backgroundMode = BackgroundMode.CUSTOM_COLOR;
        panel.customBackgroundColor = fill;
        panel.outlineEnabled = src.outlineEnabled;
        panel.outlineColor = applyAlpha(src.outlineColor, ((fill >>> 24) & 0xFF) / 255f);
        panel.outlineThickness = src.outlineThickness;
        return panel;
    }

    // =========================================================================
    // Bubble tail — pixel-rasterised triangle.
    // =========================================================================

    private static void drawBubbleTail(GuiGraphicsExtractor gfx, int bubbleX, int bubbleY,
                                       int bubbleW, int bubbleH, boolean own, int fill,
                                       int tail, ModuleConfig cfg) {
        // Nothing is drawn for a fully transparent fill or a tail under 2 px. The tip is 1.2 times
        // the tail tall and 0.7 times wide: a tail of 6 gives tipH max(6, 7) = 7 and tipW max(3,
        // 4) = 4.
        if (((fill >>> 24) & 0xFF) == 0 || tail < 2) {
            return;
        }
        // Base sits on the bottom edge of the body; tip points downward.
        int tipH = Math.max(tail, Math.round(tail * 1.2f));
        int tipW = Math.max(3, Math.round(tail * 0.7f));

        // Rasterise at 4x resolution.
        gfx.pose().pushMatrix();
        // Scaling the pose by 0.25 while multiplying all coordinates by 4 lets the rasteriser
        // place edges on quarter-pixel steps.
        gfx.pose().scale(0.25f, 0.25f);
        int bx = bubbleX * 4;
        int by = bubbleY * 4;
        int bw = bubbleW * 4;
        int bh = bubbleH * 4;
        int th = tipH * 4;
        int tw = tipW * 4;
        int overlap = 4; // scaled px = 1 real px of overlap

        int ax, ay, bx2, by2, cx, cy;
        // Point a is the bubble's bottom corner, raised by the overlap so the tail joins the body
        // without a seam. Point b runs inward along that base, and point c lies straight below a.
        // Own tails sit at the right edge and the others mirror to the left.
        if (own) {
            ax = bx + bw; ay = by + bh - overlap;
            bx2 = ax - tw; by2 = ay;
            cx = ax; cy = ay + th;
        } else {
            ax = bx; ay = by + bh - overlap;
            bx2 = ax + tw; by2 = ay;
            cx = ax; cy = ay + th;
        }
        fillTriangleRaw(gfx, ax, ay, bx2, by2, cx, cy, fill);

        // Lighter sheen over the upper part of the tail.
        int sheen = applyAlpha(0x38FFFFFF, ((fill >>> 24) & 0xFF) / 255f);
        if (own) {
            fillTriangleRaw(gfx, ax, ay, bx2, by2, ax - tw / 3, ay + th / 4, sheen);
        } else {
            fillTriangleRaw(gfx, ax, ay, bx2, by2, ax + tw / 3, ay + th / 4, sheen);
        }
        gfx.pose().popMatrix();

        // When the outline is enabled, one scaled pixel (a quarter real pixel) is drawn along the
        // tail's vertical outer edge, at 0.55 of the fill's alpha.
        if (cfg.outlineEnabled && cfg.outlineThickness > 0f) {
            int outline = applyAlpha(cfg.outlineColor, ((fill >>> 24) & 0xFF) / 255f * 0.55f);
            gfx.pose().pushMatrix();
            gfx.pose().scale(0.25f, 0.25f);
            if (own) gfx.fill(ax - 1, ay, ax, cy, outline);
            else gfx.fill(ax, ay, ax + 1, cy, outline);
            gfx.pose().popMatrix();
        }
    }

    private static void fillTriangleRaw(GuiGraphicsExtractor gfx, int x0, int y0, int x1, int y1, int x2, int y2, int color) {
        // Scans the bounding box and tests each pixel centre with edge functions. Inside means
        // every edge value shares the sign of the whole triangle's area, so either winding works.
        // Each row's contiguous inside run is emitted as a single fill. Triangles with an area
        // under 0.5 are skipped.
        int minX = Math.min(x0, Math.min(x1, x2));
        int maxX = Math.max(x0, Math.max(x1, x2));
        int minY = Math.min(y0, Math.min(y1, y2));
        int maxY = Math.max(y0, Math.max(y1, y2));

        float area = edge(x0, y0, x1, y1, x2, y2);
        if (Math.abs(area) < 0.5f) {
            return;
        }
        for (int y = minY; y <= maxY; y++) {
            int runStart = -1;
            for (int x = minX; x <= maxX; x++) {
                float px = x + 0.5f, py = y + 0.5f;
                float w0 = edge(x1, y1, x2, y2, px, py);
                float w1 = edge(x2, y2, x0, y0, px, py);
                float w2 = edge(x0, y0, x1, y1, px, py);
                boolean inside = area > 0
                        ? (w0 >= 0 && w1 >= 0 && w2 >= 0)
                        : (w0 <= 0 && w1 <= 0 && w2 <= 0);
                if (inside) {
                    if (runStart < 0) runStart = x;
                } else if (runStart >= 0) {
                    gfx.fill(runStart, y, x, y + 1, color);
                    runStart = -1;
                }
            }
            if (runStart >= 0) {
                gfx.fill(runStart, y, maxX + 1, y + 1, color);
            }
        }
    }

    private static float edge(float ax, float ay, float bx, float by, float cx, float cy) {
        // Cross product of (b - a) and (c - a) with the sign reversed. Its sign tells which side
        // of the line ab point c is on, and for a triangle's own vertices its magnitude is twice
        // the area.
        return (cx - ax) * (by - ay) - (cy - ay) * (bx - ax);
    }

    private static float edge(int ax, int ay, int bx, int by, int cx, int cy) {
        // Int overload that widens to float, so the call in fillTriangleRaw resolves to one
        // signature.
        return edge((float) ax, (float) ay, (float) bx, (float) by, (float) cx, (float) cy);
    }

    private static int bubbleFill(ModuleConfig cfg, CustomChatEntry entry, boolean highlight, float alpha) {
        // Starts from the frosted panel tint and blends in the own or other bubble tint. When
        // highlighting is on, the message-highlight tint replaces either tint for messages that
        // mention the local player. The blend's alpha is then scaled by the row alpha.
        int glass = UiPalette.moduleFrostedTint(cfg);
        int tint;
        if (entry.ownMessage()) {
            tint = cfg.textColor("own_bubble", DEFAULT_OWN_BUBBLE_TINT);
        } else {
            tint = cfg.textColor("other_bubble", DEFAULT_OTHER_BUBBLE_TINT);
        }
        if (highlight && entry.mentionsLocalPlayer()) {
            tint = cfg.textColor("message_highlight", 0x665A4A18);
        }
        int blended = blendTint(glass, tint);
        return applyAlpha(blended, alpha);
    }

    private static int blendTint(int base, int tint) {
        // Blends the RGB channels toward the tint by the tint's alpha, capped at 0.55, and raises
        // the base alpha by up to 40 * ta. For example, base 0x80202020 with tint 0x33FFFFFF gives
        // ta 0.2, red 32 + 223 * 0.2 = 77, and alpha 128 + 8 = 136.
        float ta = (tint >>> 24 & 0xFF) / 255f;
        if (ta <= 0.01f) {
            return base;
        }
        ta = Math.min(0.55f, ta);
        float ba = (base >>> 24 & 0xFF) / 255f;
        int br = base >>> 16 & 0xFF;
        int bg = base >>> 8 & 0xFF;
        int bb = base & 0xFF;
        int tr = tint >>> 16 & 0xFF;
        int tg = tint >>> 8 & 0xFF;
        int tb = tint & 0xFF;
        int r = Math.round(br + (tr - br) * ta);
        int g = Math.round(bg + (tg - bg) * ta);
        int b = Math.round(bb + (tb - bb) * ta);
        int a = Math.round(Math.min(255f, ba * 255f + ta * 40f));
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static BubbleLayout layoutBubble(Font font, ModuleConfig cfg,
                                             CustomChatEntry entry, int maxW, float size,
                                             int tail, boolean showTime) {
        // Bubbles are at most 92% of the available width (floor 40), with the inner wrap width at
        // least 16. For example, width 280 at size 1 gives maxBubble 257 and innerMax 245. The
        // width fits the widest line or time stamp plus padding, at least 40 * size. The total
        // height adds the name row and the tail.
        int padX = Math.round(BUBBLE_PAD_X * size);
        int padY = Math.round(BUBBLE_PAD_Y * size);
        int lineH = Math.max(1, Math.round(font.lineHeight * size));
        int nameH = entry.ownMessage() || entry.senderName() == null ? 0 : lineH + Math.round(NAME_GAP * size);
        int timeH = showTime ? Math.max(1, Math.round(font.lineHeight * 0.8f * size)) + Math.round(NAME_GAP * size) : 0;
        int maxBubble = Math.max(40, (int) (maxW * 0.92f));
        int innerMax = Math.max(16, maxBubble - padX * 2);
        Component drawn = styleMessage(entry, cfg, cfg.extraBoolean("nameHighlight", true));
        List<FormattedCharSequence> lines = font.split(drawn, innerMax);
        int textW = 0;
        for (FormattedCharSequence line : lines) {
            textW = Math.max(textW, font.width(line));
        }
        if (showTime) {
            textW = Math.max(textW, font.width(formatTime(entry.sentAtMillis())));
        }
        int bubbleW = Math.min(maxBubble, Math.max(textW + padX * 2, Math.round(40f * size)));
        int bubbleH = lines.size() * lineH + timeH + padY * 2;
        int totalH = nameH + bubbleH + tail;
        return new BubbleLayout(bubbleW, bubbleH, nameH, totalH, innerMax, timeH);
    }

    private static Component styleMessage(CustomChatEntry entry, ModuleConfig cfg, boolean highlight) {
        // The message is rebuilt only when highlighting is on, a local player exists and the entry
        // mentions them; otherwise the original content is returned unchanged.
        Minecraft mc = Minecraft.getInstance();
        String local = mc.player != null ? mc.player.getGameProfile().name() : null;
        if (!highlight || local == null || !entry.mentionsLocalPlayer()) {
            return entry.content();
        }

        // Config colors are masked to RGB before they are passed to withColor, which drops their
        // alpha byte.
        int msgColor = cfg.textColor("message_highlight", 0xFFFFE08A) & 0xFFFFFF;
        int nameColor = cfg.textColor("name_highlight", 0xFFFFD36A) & 0xFFFFFF;
        MutableComponent out = Component.empty();

        // Each styled text segment is split at every case-insensitive occurrence of the player's
        // name. Matches get the name color and the rest gets the message color, and the segment's
        // other style attributes are kept. Returning empty continues the visit through every
        // segment.
        entry.content().visit((style, text) -> {
            if (text == null || text.isEmpty()) {
                return Optional.empty();
            }
            int i = 0;
            while (i < text.length()) {
                int found = CustomChatHistory.indexOfIgnoreCase(text, local, i);
                if (found < 0) {
                    out.append(Component.literal(text.substring(i)).setStyle(style.withColor(msgColor)));
                    break;
                }
                if (found > i) {
                    out.append(Component.literal(text.substring(i, found)).setStyle(style.withColor(msgColor)));
                }
                // The match end uses local.length(), since the match is found directly in the
                // original text.
                int end = found + local.length();
                out.append(Component.literal(text.substring(found, end)).setStyle(style.withColor(nameColor)));
                i = end;
            }
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /**
     * Holds lowercased names that were once matched to the tab list or the local player. Nothing
     * removes names from it, so a name keeps its head after that player leaves.
     */
    private static final Set<String> KNOWN_PLAYERS = ConcurrentHashMap.newKeySet();

    private static boolean hasHead(String name) {
        // Null or blank names get no head, and a cached name returns without asking the connection
        // again.
        if (name == null || name.isBlank()) return false;
        String key = name.toLowerCase(Locale.ROOT);
        if (KNOWN_PLAYERS.contains(key)) return true;
        Minecraft mc = Minecraft.getInstance();
        boolean known = (mc.getConnection() != null && mc.getConnection().getPlayerInfoIgnoreCase(name) != null)
                || (mc.player != null && mc.player.getGameProfile().name().equalsIgnoreCase(name));
        if (known) KNOWN_PLAYERS.add(key);
        return known;
    }

    private static void drawHead(GuiGraphicsExtractor gfx, String playerName, int x, int y, int size, float alpha) {
        // Faces smaller than 4 px are skipped. The tinted face call is tried first, then the
        // untinted one, and a grey rounded square at the row alpha is drawn if both throw.
        if (size < 4) {
            return;
        }
        PlayerSkin skin = resolveSkin(playerName);
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        try {
            PlayerFaceExtractor.extractRenderState(gfx, skin, x, y, size, 0xFFFFFF | (a << 24));
        } catch (Throwable t) {
            try {
                PlayerFaceExtractor.extractRenderState(gfx, skin, x, y, size);
            } catch (Throwable ignored) {
                GlassPanel.fillRounded(gfx, x, y, x + size, y + size, 1, applyAlpha(0xFF555555, alpha));
            }
        }
    }

    private static PlayerSkin resolveSkin(String playerName) {
        // The skin comes from the tab list entry when one exists, then from the local player when
        // the name matches without regard to case, and otherwise from the default skin.
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfoIgnoreCase(playerName);
            if (info != null) {
                return info.getSkin();
            }
        }
        if (mc.player != null && mc.player.getGameProfile().name().equalsIgnoreCase(playerName)) {
            return mc.player.getSkin();
        }
        return DefaultPlayerSkin.getDefaultSkin();
    }

    private static float animProgress(CustomChatEntry entry, long durationNanos) {
        // Linear progress from the entry's creation time: an age of 140 ms out of 280 ms gives
        // 0.5. Zero or negative ages give 0, and ages at or past the duration give 1.
        long age = System.nanoTime() - entry.createdNanos();
        if (age >= durationNanos) {
            return 1f;
        }
        if (age <= 0L) {
            return 0f;
        }
        return (float) age / durationNanos;
    }

    private static float easeOutCubic(float t) {
        // The input is clamped to 0..1, then 1 - (1 - t)^3: 0.5 gives 0.875, so most of the motion
        // happens early.
        float u = 1f - Math.max(0f, Math.min(1f, t));
        return 1f - u * u * u;
    }

    private static float messageAlpha(CustomChatEntry entry, int tick, boolean showHistory) {
        // History shows every message at full alpha. Live messages stay at 1 until age 160, then
        // fall linearly to 0 at 200; age 180 gives 20 / 40 = 0.5. Negative ages count as fully
        // visible.
        if (showHistory) {
            return 1f;
        }
        int age = tick - entry.addedTick();
        if (age < 0) {
            return 1f;
        }
        if (age >= FADE_TICKS) {
            return 0f;
        }
        if (age > 160) {
            return (FADE_TICKS - age) / 40f;
        }
        return 1f;
    }

    private static int applyAlpha(int argb, float alpha) {
        // Multiplies the existing alpha byte by the clamped factor instead of replacing it: 0xCC
        // at 0.5 gives 102 (0x66).
        int a = argb >>> 24 & 0xFF;
        int na = Math.round(a * Math.max(0f, Math.min(1f, alpha)));
        return (argb & 0x00FFFFFF) | (na << 24);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    public static int searchBarY(int chatBoxY) {
        // Places the search bar 4 px plus an 18 px bar height above the chat box top, the same two
        // values that maxBoxHeight reserves when the chat screen is open.
        return chatBoxY - 4 - 18;
    }

    /**
     * Unscaled screen position of a drawn line, with the slide included, as replayed by
     * findStyleAt.
     */
    private record ClickableLine(int x, int y, FormattedCharSequence text) {}
    /**
     * Wrapped lines and sizes for one entry in the list layout; rowH is contentH plus the scaled
     * line gap.
     */
    private record PreparedNormal(CustomChatEntry entry, List<FormattedCharSequence> lines, int contentH, int rowH, int contentW) {}
    /**
     * A list row that falls in the box, with its rounded top and its animation factors.
     */
    private record NormalRow(CustomChatEntry entry, List<FormattedCharSequence> lines, int rowTop, int contentH, int rowH, float drawAlpha, float anim, float slide) {}
    private record PreparedBubble(CustomChatEntry entry, BubbleLayout layout) {}
    /**
     * A bubble that falls in the box and is visible above the 0.02 alpha threshold, with its
     * rounded top and its animation factors.
     */
    private record BubbleRow(CustomChatEntry entry, BubbleLayout layout, int rowTop, float drawAlpha, float slide, float anim) {}
}
