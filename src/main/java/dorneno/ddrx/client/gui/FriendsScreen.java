/*
 * Shows a scrollable friends list with an add-by-name bar above it, fed by status snapshots from
 * FriendsLauncherIPC. init builds the widgets, shows the cached snapshot and starts an async
 * refresh. Every reply, from refreshes and from row actions, goes through onStatusUpdated, which
 * swaps the snapshot, prefetches heads and rebuilds a flat list of headers, hints and person rows
 * with fixed unscrolled positions. prepareFrameAnimations advances scrolling and polls again every
 * 1.5 s. Rendering and mouseClicked both walk that same list, repeating one right-to-left button
 * layout, so a drawn button and its click area always coincide.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC;
import dorneno.ddrx.client.cloudclient.SilentLanInvite;
import dorneno.ddrx.client.cloudclient.VoiceLauncherIPC;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.BrandTextures;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.ListMotion;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;
import dorneno.ddrx.client.ui.widget.GlassTextField;
import dorneno.ddrx.client.ui.widget.PillButton;

/**
 * Widgets are created in init, so addField and addButton stay null until then, which several
 * methods check. The entries list and status snapshot are replaced whole on each update.
 */
public final class FriendsScreen extends DorneNoScreen {
    /**
     * Horizontal inset of the layout; the add bar and list reach 6 px past it on the left (barX1
     * is 8).
     */
    private static final int MARGIN = 14;
    private static final int ADD_TOP = 40;
    private static final int ADD_H = 22;
    private static final int ADD_BTN_W = 108;
    private static final int ADD_GAP = 8;
    private static final int FIELD_TEXT_PAD = 22;
    /**
     * Top of the scrolled region in unscrolled coordinates. Rows start here, and clip and scroll
     * math measure from it. It differs from listY1 (66), which only frames the container.
     */
    private static final int LIST_TOP = 72;
    private static final int CONTENT_BOTTOM_MARGIN = 12;
    private static final int SCROLLBAR_W = 3;
    /**
     * Pixels moved per wheel notch, handed to SmoothScroll.
     */
    private static final int SCROLL_STEP = 28;

    /**
     * Height shared by person rows and hint rows; person rows also get ROW_GAP below them, hints
     * do not.
     */
    private static final int ROW_H = 48;
    private static final int AVATAR_SIZE = 24;
    private static final int NAME_ICON_SIZE = 10;
    private static final int ROW_GAP = 6;
    /**
     * Header height; appendSection advances 4 px more than this after each header.
     */
    private static final int SECTION_H = 16;
    private static final int SECTION_GAP = 10;
    /**
     * Width of the Accept and Invite buttons; the other actions use their own widths below.
     */
    private static final int BTN_W = 64;
    private static final int BTN_H = 22;
    private static final int BTN_GAP = 6;
    private static final int BLOCK_BTN_W = 52;
    private static final int CHAT_BTN_W = 38;
    private static final int CALL_BTN_W = 42;
    private static final int UNBLOCK_BTN_W = 78;
    private static final int REQUEST_BTN_W = 72;
    private static final int CANCEL_BTN_W = 58;
    /**
     * 1.5 seconds between background status polls.
     */
    private static final long POLL_INTERVAL_NANOS = 1_500_000_000L;

    /**
     * HEADER and HINT entries carry a language key; the other kinds carry a person and draw action
     * buttons.
     */
    private enum RowKind { HEADER, HINT, FRIEND, REQUEST, OUTGOING, BLOCKED }

    private final Screen parent;
    private final SmoothScroll scroll = new SmoothScroll(SCROLL_STEP);
    /**
     * Ordered layout of everything in the list, rebuilt by rebuildEntries and read by both
     * rendering and click hit-testing, so both agree on positions.
     */
    private final List<ListEntry> entries = new ArrayList<>();

    private GlassTextField addField;
    private final WidgetHoverMotion addFieldHover = new WidgetHoverMotion();
    private PillButton addButton;
    /**
     * Starts as an empty snapshot so rendering works before init; it never becomes null afterwards
     * because onStatusUpdated replaces null with an empty snapshot.
     */
    private FriendsLauncherIPC.FriendsStatus status = FriendsLauncherIPC.FriendsStatus.empty();
    /**
     * Deadline in System.nanoTime units for the next background poll.
     */
    private long nextPollNanos;
    /**
     * Cached result of SilentLanInvite.canInvite, refreshed on each poll and each status update;
     * decides whether the Invite button is drawn and hit-tested.
     */
    private boolean canInvite;

    public FriendsScreen(Screen parent) {
        super(Component.translatable("text.dorneno.friends.title"));
        this.parent = parent;
    }

    /**
     * Left edge of the add bar and list: 8 px from the screen edge.
     */
    private int barX1() { return MARGIN - 6; }

    /**
     * Right edge, leaving room for the scrollbar strip. On a 400 px wide screen it is 400 - 14 + 6
     * - 3 - 4 = 385.
     */
    private int barX2() {
        return this.width - MARGIN + 6 - SCROLLBAR_W - 4;
    }

    private int listX1() { return barX1(); }

    /**
     * Top of the list container, 4 px under the add bar: 40 + 22 + 4 = 66.
     */
    private int listY1() { return ADD_TOP + ADD_H + 4; }

    private int listX2() { return barX2(); }

    private int listY2() { return this.height - CONTENT_BOTTOM_MARGIN; }

    /**
     * Field width is what remains after the Add button and gap, floored at 80. With edges 8 and
     * 385 it is 385 - 8 - 108 - 8 = 261.
     */
    private int fieldW() {
        return Math.max(80, barX2() - barX1() - ADD_BTN_W - ADD_GAP);
    }

    /**
     * Re-places the text field and button from the current width. It runs at the start of each
     * render pass and each click, so widget bounds follow resizes. The text widget starts
     * FIELD_TEXT_PAD in from the chrome to leave room for the icon.
     */
    private void layoutAddBar() {
        int fx = barX1();
        int fw = fieldW();
        if (this.addField != null) {
            this.addField.place(fx + FIELD_TEXT_PAD, ADD_TOP, fw - FIELD_TEXT_PAD, ADD_H);
        }
        if (this.addButton != null) {
            int bx = fx + fw + ADD_GAP;
            this.addButton.setRectangle(ADD_BTN_W, ADD_H, bx, ADD_TOP);
        }
    }

    @Override
    protected void init() {
        // Base init runs first; then the widgets are created at the same positions layoutAddBar
        // computes.
        super.init();
        int fw = fieldW();
        // The text area begins 22 px right of the bar's left edge; the chrome drawn behind it
        // spans the full field width.
        this.addField = new GlassTextField(this.font, barX1() + FIELD_TEXT_PAD, ADD_TOP, fw - FIELD_TEXT_PAD, ADD_H,
                Component.translatable("text.dorneno.friends.add_placeholder"));
        // Input is capped at 16 characters.
        this.addField.setMaxLength(16);
        this.addField.setUiHint(Component.translatable("text.dorneno.friends.add_placeholder"));
        // Registered with addWidget rather than as a renderable, because renderScreenContent draws
        // it itself inside a scissor and hover transform.
        this.addWidget(this.addField);

        this.addButton = new PillButton(barX1() + fw + ADD_GAP, ADD_TOP, ADD_BTN_W, ADD_H,
                Component.translatable("text.dorneno.friends.btn_add"), this::onAddClicked).accent(true);
        this.addRenderableWidget(this.addButton);

        // The cached snapshot fills the list at once; rebuildEntries below runs before any reply
        // arrives, so the list has rows from the first frame.
        this.status = FriendsLauncherIPC.cachedStatus();
        this.canInvite = SilentLanInvite.canInvite();
        // The next poll is scheduled one full interval out, since a refresh is issued right here.
        this.nextPollNanos = System.nanoTime() + POLL_INTERVAL_NANOS;
        FriendsLauncherIPC.refreshAsync(true, this::onStatusUpdated);
        rebuildEntries();
    }

    /**
     * Shared by the Add button and the key path in keyPressed. The value is trimmed. An empty name
     * is still passed to addFriendAsync and leaves the field untouched; a non-empty name clears
     * the field before the request goes out.
     */
    private void onAddClicked() {
        if (this.addField == null) {
            return;
        }
        String name = this.addField.getValue().trim();
        System.err.println("[DorneNo-IPC] Add Friend clicked, field='" + name + "'");
        if (name.isEmpty()) {
            FriendsLauncherIPC.addFriendAsync("", FriendsScreen.this::onStatusUpdated);
            return;
        }
        this.addField.setValue("");
        FriendsLauncherIPC.addFriendAsync(name, this::onStatusUpdated);
    }

    /**
     * Async replies may arrive after this screen was closed or replaced, so they are dropped
     * unless this screen is still the current one. Otherwise the snapshot is swapped, canInvite
     * refreshed, heads prefetched for every listed person and the list laid out again.
     */
    private void onStatusUpdated(FriendsLauncherIPC.FriendsStatus next) {
        if (this.minecraft == null || this.minecraft.gui.screen() != this) {
            return;
        }
        this.status = next != null ? next : FriendsLauncherIPC.FriendsStatus.empty();
        this.canInvite = SilentLanInvite.canInvite();
        prefetchHeads(this.status);
        rebuildEntries();
    }

    /**
     * Covers all four lists, so avatars of every row kind can be ready before rows scroll into
     * view.
     */
    private static void prefetchHeads(FriendsLauncherIPC.FriendsStatus status) {
        prefetchHeads(status.friends());
        prefetchHeads(status.incomingRequests());
        prefetchHeads(status.outgoingRequests());
        prefetchHeads(status.blocked());
    }

    private static void prefetchHeads(List<FriendsLauncherIPC.FriendEntry> people) {
        for (FriendsLauncherIPC.FriendEntry person : people) {
            // The id string is parsed to a UUID and passed with the display name.
            PlayerHeads.prefetch(person.displayName(), PlayerHeads.parseUuid(person.id));
        }
    }

    /**
     * Lays out sections in a fixed order: friends, incoming requests, outgoing requests, blocked.
     * Each appendSection returns the y after its section, which starts the next one. Afterwards
     * the scroll range is computed from the final layout.
     */
    private void rebuildEntries() {
        this.entries.clear();
        int y = LIST_TOP;
        // Rows are inset 10 px from both sides of the list.
        int contentX = listX1() + 10;
        int contentW = listX2() - 10 - contentX;

        y = appendSection(y, contentX, contentW, "text.dorneno.friends.section_friends",
                this.status.friends(), RowKind.FRIEND, "text.dorneno.friends.empty");
        y = appendSection(y, contentX, contentW, "text.dorneno.friends.section_requests",
                this.status.incomingRequests(), RowKind.REQUEST, null);
        y = appendSection(y, contentX, contentW, "text.dorneno.friends.section_outgoing",
                this.status.outgoingRequests(), RowKind.OUTGOING, null);
        // The returned y is not needed because blocked is the last section.
        appendSection(y, contentX, contentW, "text.dorneno.friends.blocked_title",
                this.status.blocked(), RowKind.BLOCKED, null);

        // Content height is the lowest entry bottom plus ROW_GAP; with no entries it stays
        // LIST_TOP and maxScroll is 0. Example: the last row ends at 600, giving 606; at screen
        // height 300 the viewport is 300 - 12 - 72 = 216, so maxScroll = 606 - 72 - 216 = 318.
        int totalH = LIST_TOP;
        for (ListEntry e : this.entries) {
            totalH = Math.max(totalH, e.y + e.h + ROW_GAP);
        }
        int viewportH = listY2() - LIST_TOP;
        int maxScroll = Math.max(0, totalH - LIST_TOP - viewportH);
        this.scroll.setMaxScroll(maxScroll);
    }

    /**
     * Adds a header, then one row per person, each advancing ROW_H + ROW_GAP. An empty list gets
     * an optional hint of ROW_H instead; only the friends section passes a hint key. Empty
     * sections still get their header. From LIST_TOP 72: header at 72, first row at 92, second at
     * 146.
     */
    private int appendSection(int y, int contentX, int contentW, String headerKey,
                              List<FriendsLauncherIPC.FriendEntry> people, RowKind rowKind,
                              String emptyHintKey) {
        // The gap goes only between sections, never above the first one.
        if (y > LIST_TOP) {
            y += SECTION_GAP;
        }
        this.entries.add(ListEntry.header(headerKey, contentX, y, contentW));
        y += SECTION_H + 4;
        if (people.isEmpty()) {
            if (emptyHintKey != null) {
                this.entries.add(ListEntry.hint(emptyHintKey, contentX, y, contentW));
                y += ROW_H;
            }
            return y;
        }
        for (FriendsLauncherIPC.FriendEntry person : people) {
            this.entries.add(ListEntry.row(rowKind, person, contentX, y, contentW));
            y += ROW_H + ROW_GAP;
        }
        return y;
    }

    /**
     * Runs each frame and advances smooth scrolling. Once the deadline passes it schedules the
     * next one, refreshes canInvite and issues a background refresh whose reply arrives via
     * onStatusUpdated. The deadline is reset before the async call, so a slow reply cannot trigger
     * a request on every frame.
     */
    @Override
    protected void prepareFrameAnimations() {
        this.scroll.tick();
        if (System.nanoTime() >= this.nextPollNanos) {
            this.nextPollNanos = System.nanoTime() + POLL_INTERVAL_NANOS;
            this.canInvite = SilentLanInvite.canInvite();
            FriendsLauncherIPC.refreshAsync(this::onStatusUpdated);
        }
    }

    /**
     * Panel pass: the list container and the add field background. The field icon, text and rows
     * are drawn in renderScreenContent.
     */
    @Override
    protected void renderScreenPanels(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        layoutAddBar();
        int lx1 = listX1();
        int ly1 = listY1();
        int lx2 = listX2();
        int ly2 = listY2();
        UiChrome.container(gfx, lx1, ly1, lx2, ly2, 10);

        drawAddFieldChrome(gfx, mouseX, mouseY);
    }

    /**
     * The field counts as hovered when the pointer is over its whole chrome, icon area included,
     * or while it has focus, so the highlight stays on during typing.
     */
    private void updateAddFieldHover(int mouseX, int mouseY) {
        int fx1 = barX1();
        int fx2 = fx1 + fieldW();
        boolean motion = UiMotion.uiMotionEnabled();
        boolean fieldHover = mouseX >= fx1 && mouseX < fx2
                && mouseY >= ADD_TOP && mouseY < ADD_TOP + ADD_H;
        this.addFieldHover.update(fieldHover || this.addField != null && this.addField.isFocused(), motion);
    }

    /**
     * The field background is brightened by hover progress and moved by the hover transform. Push
     * and pop are paired so the transform does not carry over to later drawing.
     */
    private void drawAddFieldChrome(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        updateAddFieldHover(mouseX, mouseY);
        int fx1 = barX1();
        int fx2 = fx1 + fieldW();
        boolean motion = UiMotion.uiMotionEnabled();
        float hover = this.addFieldHover.progress();
        boolean pushed = this.addFieldHover.pushTransform(gfx, fx1, ADD_TOP, fx2, ADD_TOP + ADD_H, motion);
        int fill = WidgetHoverMotion.brightenOnHover(0xC81A222C, hover);
        MenuChromeRenderer.panel(gfx, fx1, ADD_TOP, fx2, ADD_TOP + ADD_H, 11, fill, 0x30D2DEEA, 1);
        this.addFieldHover.popTransform(gfx, pushed);
    }

    @Override
    protected void renderScreenContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        layoutAddBar();
        updateAddFieldHover(mouseX, mouseY);
        drawAddFieldChrome(gfx, mouseX, mouseY);
        int fw = fieldW();
        if (this.addField != null) {
            int fx1 = barX1();
            int fx2 = fx1 + fw;
            boolean motion = UiMotion.uiMotionEnabled();
            // The same hover transform as the chrome is applied, so the icon and text move with
            // their background.
            boolean pushed = this.addFieldHover.pushTransform(gfx, fx1, ADD_TOP, fx2, ADD_TOP + ADD_H, motion);
            int iconSize = NAME_ICON_SIZE;
            UiIcons.friends(gfx, fx1 + 8, ADD_TOP + (ADD_H - iconSize) / 2, iconSize,
                    UiPalette.icon(0xFF9AA3AE));
            // Clips the text to the field's inside, 1 px in vertically and 2 px from the right, so
            // long input does not draw over the chrome.
            UiScissor.enable(gfx, fx1 + FIELD_TEXT_PAD, ADD_TOP + 1, fx2 - 2, ADD_TOP + ADD_H - 1);
            this.addField.extractRenderState(gfx, mouseX, mouseY, partialTick);
            gfx.disableScissor();
            this.addFieldHover.popTransform(gfx, pushed);
        }

        float scrollOffset = this.scroll.offset();
        int clipBottom = listY2();

        // Outside the cloud client, an empty snapshot shows a centered unavailable message in
        // place of the list and scrollbar.
        if (!Branding.isCloudClient() && this.status.isEmpty()) {
            drawCenteredEmpty(gfx, clipBottom, "text.dorneno.friends.unavailable");
            return;
        }

        // The clip spans LIST_TOP to the list bottom, 4 px in from each side.
        withScrollClip(gfx, listX1() + 4, LIST_TOP, listX2() - 4, clipBottom, scrollOffset, clipGfx -> {
            // Rows are laid out in unscrolled coordinates, so hover tests use a shifted mouse Y.
            int adjMY = mouseY + Math.round(scrollOffset);
            for (ListEntry e : this.entries) {
                float screenY = e.y - scrollOffset;
                // Entries entirely above or below the visible band are skipped. Headers and hints
                // use SECTION_H + 4 as their height for this test, person rows ROW_H.
                int h = (e.kind == RowKind.HEADER || e.kind == RowKind.HINT) ? SECTION_H + 4 : ROW_H;
                if (screenY + h < LIST_TOP || screenY > clipBottom) {
                    continue;
                }
                // The motion key is kind plus person id or language key, so it stays the same
                // across rebuilds for the same person or header.
                boolean slid = this.rowMotion.push(clipGfx, e.motionKey());
                switch (e.kind) {
                    case HEADER -> drawHeader(clipGfx, e);
                    case HINT -> drawHint(clipGfx, e);
                    case FRIEND, REQUEST, OUTGOING, BLOCKED -> {
                        drawRowContent(clipGfx, e, mouseX, adjMY);
                        // A 1 px divider goes in the middle of the gap below a row only when the
                        // next entry is the same kind, so a section's last row has none. A row at
                        // y 92 gets its divider at 92 + 48 + 3 = 143.
                        int next = this.entries.indexOf(e) + 1;
                        if (next < this.entries.size() && this.entries.get(next).kind == e.kind) {
                            int divY = e.y + ROW_H + (ROW_GAP / 2);
                            clipGfx.fill(e.x + 10, divY, e.x + e.w - 10, divY + 1, UiPalette.light() ? 0x160A1428 : 0x14FFFFFF);
                        }
                    }
                }
                ListMotion.pop(clipGfx, slid);
            }
        });

        // The scrollbar appears only when there is something to scroll.
        if (this.scroll.canScroll()) {
            drawScrollbar(gfx, clipBottom, scrollOffset);
        }
    }

    /**
     * Centers a 28 px icon above the message at the vertical middle of the list area.
     */
    private void drawCenteredEmpty(GuiGraphicsExtractor gfx, int clipBottom, String key) {
        int midY = LIST_TOP + (clipBottom - LIST_TOP) / 2;
        UiIcons.friends(gfx, this.width / 2 - 14, midY - 28, 28, UiPalette.icon(0x669AA3AE));
        DorneNoText.drawUiStringCentered(gfx, this.font, Component.translatable(key),
                this.width / 2, midY + 8, 0xFFB9C2CF, false, false);
    }

    /**
     * Muted header text, followed by a 1 px rule running from 6 px after the text to the entry's
     * right edge at about half the line height.
     */
    private void drawHeader(GuiGraphicsExtractor gfx, ListEntry e) {
        Component title = DorneNoFonts.uiHeader(
                Component.translatable(e.langKey).withStyle(style -> style.withColor(0xFF6C7280)));
        gfx.text(this.font, title, e.x, e.y + 2, 0xFF6C7280, false);
        int lineX = e.x + this.font.width(title) + 6;
        int lineY = e.y + this.font.lineHeight / 2 + 1;
        gfx.fill(lineX, lineY, e.x + e.w, e.y + this.font.lineHeight / 2 + 2,
                UiPalette.light() ? 0x220A1428 : 0x20FFFFFF);
    }

    private void drawHint(GuiGraphicsExtractor gfx, ListEntry e) {
        DorneNoText.drawUiString(gfx, this.font, Component.translatable(e.langKey),
                e.x + 4, e.y + 8, 0xFF8A919C, false, false);
    }

    /**
     * Draws the avatar, the name with badges, the status line or lines, and the action buttons
     * from right to left. mouseY arrives already shifted by the scroll offset, so hover tests
     * match the unscrolled e.y values.
     */
    private void drawRowContent(GuiGraphicsExtractor gfx, ListEntry e, int mouseX, int mouseY) {
        FriendsLauncherIPC.FriendEntry p = e.person;
        int avX = e.x + 12;
        // Vertically centered: a 48 px row and a 24 px avatar give a 12 px offset.
        int avY = e.y + (e.h - AVATAR_SIZE) / 2;
        UUID headId = PlayerHeads.parseUuid(p.id);
        // Only offline friends are dimmed; request, outgoing and blocked rows always draw at full
        // strength.
        boolean dim = e.kind == RowKind.FRIEND && !p.online;
        drawAvatar(gfx, p, headId, avX, avY, AVATAR_SIZE, dim);
        if (e.kind == RowKind.FRIEND) {
            drawPresenceDot(gfx, avX + AVATAR_SIZE, avY + AVATAR_SIZE, p.online);
        }

        int textX = avX + AVATAR_SIZE + 10;
        int textY = e.y + 7;
        int nameW = DorneNoText.uiStringWidth(this.font, Component.literal(p.displayName()), false);
        DorneNoText.drawUiString(gfx, this.font, Component.literal(p.displayName()),
                textX, textY, 0xFFFFFFFF, false, false);

        // Badges start 4 px after the measured name width.
        int badgeX = textX + nameW + 4;
        // The next badge moves right only when the brand icon's draw call reports it was drawn.
        if (BrandTextures.ICON.draw(gfx, badgeX, textY - 1, NAME_ICON_SIZE, dim ? 0x99FFFFFF : 0xFFFFFFFF)) {
            badgeX += NAME_ICON_SIZE + 3;
        }
        if (p.isDiscordFriend()) {
            GlassPanel.fillRounded(gfx, badgeX, textY - 1, badgeX + 9, textY + 9 - 1, 2, 0xFF5865F2);
            DorneNoText.drawUiString(gfx, this.font, Component.literal("D"),
                    badgeX + 2, textY, 0xFFFFFFFF, false, false);
        }

        // A received invite outranks online and offline for the status line. A third line with the
        // presence label appears only for online friends whose label is not blank.
        if (e.kind == RowKind.FRIEND) {
            Component status;
            int color;
            if (p.hasInvite()) {
                status = Component.translatable("text.dorneno.friends.invite_received");
                color = 0xFFFFC857;
            } else if (p.online) {
                status = Component.translatable("text.dorneno.friends.status_online");
                color = 0xFF6DFF9A;
            } else {
                status = Component.translatable("text.dorneno.friends.status_offline");
                color = 0xFF8A919C;
            }
            DorneNoText.drawUiString(gfx, this.font, status, textX, textY + this.font.lineHeight + 1,
                    color, false, false);
            String presence = p.presenceLabel();
            if (p.online && presence != null && !presence.isBlank()) {
                DorneNoText.drawUiString(gfx, this.font, Component.literal(presence), textX,
                        textY + this.font.lineHeight + 1 + this.font.lineHeight, 0xFF9AA3AE, false, false);
            }
        } else if (e.kind == RowKind.REQUEST) {
            DorneNoText.drawUiString(gfx, this.font, Component.translatable("text.dorneno.friends.request_pending"),
                    textX, textY + this.font.lineHeight + 1, 0xFFFFC857, false, false);
        } else if (e.kind == RowKind.OUTGOING) {
            DorneNoText.drawUiString(gfx, this.font, Component.translatable("text.dorneno.friends.waiting"),
                    textX, textY + this.font.lineHeight + 1, 0xFF9AA3AE, false, false);
        } else if (e.kind == RowKind.BLOCKED) {
            DorneNoText.drawUiString(gfx, this.font, Component.translatable("text.dorneno.friends.status_blocked"),
                    textX, textY + this.font.lineHeight + 1, 0xFFFF6B6B, false, false);
        }

        // Buttons are centered vertically (13 px offset for 48 and 22) and packed leftward from 10
        // px inside the right edge. With R as that edge, Call sits at R - 42, Chat at R - 86 and
        // Block at R - 144.
        int btnY = e.y + (e.h - BTN_H) / 2;
        int btnRight = e.x + e.w - 10;
        if (e.kind == RowKind.FRIEND) {
            btnRight -= CALL_BTN_W;
            drawActionButton(gfx, btnRight, btnY, CALL_BTN_W, BTN_H,
                    Component.translatable("text.dorneno.friends.btn_call"), true, mouseX, mouseY);
            btnRight -= BTN_GAP + CHAT_BTN_W;
            drawActionButton(gfx, btnRight, btnY, CHAT_BTN_W, BTN_H,
                    Component.literal("Chat"), true, mouseX, mouseY);
            btnRight -= BTN_GAP + BLOCK_BTN_W;
            drawActionButton(gfx, btnRight, btnY, BLOCK_BTN_W, BTN_H,
                    Component.translatable("text.dorneno.friends.btn_block"), false, mouseX, mouseY);
            // The gap after Block is taken once. Each optional button then takes its own width
            // plus a trailing gap, so optional buttons never overlap.
            btnRight -= BTN_GAP;
            if (p.hasInvite()) {
                btnRight -= BTN_W;
                drawActionButton(gfx, btnRight, btnY, BTN_W, BTN_H,
                        Component.translatable("text.dorneno.friends.btn_accept"), true, mouseX, mouseY);
                btnRight -= BTN_GAP;
            }
            // Cancel and Invite are exclusive: a pending outgoing invite shows Cancel in place of
            // Invite.
            if (p.hasOutgoingInvite()) {
                btnRight -= CANCEL_BTN_W;
                drawActionButton(gfx, btnRight, btnY, CANCEL_BTN_W, BTN_H,
                        Component.translatable("text.dorneno.friends.btn_cancel_invite"), false, mouseX, mouseY);
                btnRight -= BTN_GAP;
            } else if (this.canInvite && p.online) {
                btnRight -= BTN_W;
                drawActionButton(gfx, btnRight, btnY, BTN_W, BTN_H,
                        Component.translatable("text.dorneno.friends.btn_invite"), false, mouseX, mouseY);
                btnRight -= BTN_GAP;
            }
            // A join request is offered only to an online, joinable friend with no invite in
            // either direction.
            if (p.online && p.isJoinable() && !p.hasInvite() && !p.hasOutgoingInvite()) {
                btnRight -= REQUEST_BTN_W;
                drawActionButton(gfx, btnRight, btnY, REQUEST_BTN_W, BTN_H,
                        Component.translatable("text.dorneno.friends.btn_request_join"), false, mouseX, mouseY);
            }
        } else if (e.kind == RowKind.REQUEST) {
            btnRight -= BLOCK_BTN_W;
            drawActionButton(gfx, btnRight, btnY, BLOCK_BTN_W, BTN_H,
                    Component.translatable("text.dorneno.friends.btn_block"), false, mouseX, mouseY);
            btnRight -= BTN_GAP + BTN_W;
            drawActionButton(gfx, btnRight, btnY, BTN_W, BTN_H,
                    Component.translatable("text.dorneno.friends.btn_accept"), true, mouseX, mouseY);
        } else if (e.kind == RowKind.BLOCKED) {
            btnRight -= UNBLOCK_BTN_W;
            drawActionButton(gfx, btnRight, btnY, UNBLOCK_BTN_W, BTN_H,
                    Component.translatable("text.dorneno.friends.btn_unblock"), true, mouseX, mouseY);
        }
    }

    /**
     * The hover colour animation is keyed by the button's unscrolled position, which stays fixed
     * while the list scrolls. The label is centered with the font width, and the corner radius of
     * half the height gives rounded ends.
     */
    private void drawActionButton(GuiGraphicsExtractor gfx, int x, int y, int w, int h, Component label,
                                  boolean primary, int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        String motionKey = "btn:" + x + ":" + y;
        int fill = primary
                ? this.rowMotion.hoverColor(motionKey, hover, 0xD0397AEE, 0xE04A8CFF)
                : this.rowMotion.hoverColor(motionKey, hover, 0x33FFFFFF, 0x55FFFFFF);
        int stroke = primary ? 0x66A8D4FF : 0x30D2DEEA;
        MenuChromeRenderer.panel(gfx, x, y, x + w, y + h, h / 2, fill, stroke, 1);
        int textW = this.font.width(label);
        DorneNoText.drawUiString(gfx, this.font, label, x + (w - textW) / 2,
                y + (h - this.font.lineHeight) / 2, 0xFFFFFFFF, false, false);
    }

    private static void drawAvatar(GuiGraphicsExtractor gfx, FriendsLauncherIPC.FriendEntry person,
                                   UUID headId, int x, int y, int size, boolean dimmed) {
        PlayerHeads.draw(gfx, person.displayName(), headId, x, y, size, dimmed ? 0xA0FFFFFF : 0xFFFFFFFF);
    }

    /**
     * An 8 px ring in the background colour holds a 4 px status dot. It sits at the avatar's
     * bottom-right corner and reaches 2 px past its right and bottom edges.
     */
    private static void drawPresenceDot(GuiGraphicsExtractor gfx, int rightX, int bottomY, boolean online) {
        int d = 8;
        int cx2 = rightX - d + 2;
        int cy = bottomY - d + 2;
        GlassPanel.fillCircle(gfx, cx2, cy, cx2 + d, cy + d,
                UiPalette.light() ? 0xFFF4F6FA : 0xFF10151C);
        GlassPanel.fillCircle(gfx, cx2 + 2, cy + 2, cx2 + d - 2, cy + d - 2,
                online ? 0xFF4ADE80 : 0xFF6B7280);
    }

    /**
     * Thumb length follows the visible share of the content, with a 20 px minimum. For a 216 px
     * track and maxScroll 318 it is 216 * 216 / 534, about 87 px. The offset range 0..max maps
     * onto 0..track - thumb, at the screen's right edge, 2 px in.
     */
    private void drawScrollbar(GuiGraphicsExtractor gfx, int clipBottom, float scrollOffset) {
        int trackH = clipBottom - LIST_TOP;
        float max = this.scroll.maxScroll();
        if (max <= 0.01f || trackH <= 0) {
            return;
        }
        int thumbH = Math.max(20, (int) (trackH * trackH / (trackH + max)));
        int thumbY = LIST_TOP + (int) (scrollOffset * (trackH - thumbH) / max);
        int rx = this.width - SCROLLBAR_W - 2;
        GlassPanel.fillRounded(gfx, rx, thumbY, rx + SCROLLBAR_W, thumbY + thumbH, 1,
                UiPalette.scrollThumb());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseY < LIST_TOP || mouseY > listY2() || mouseX < listX1() || mouseX > listX2() + SCROLLBAR_W + 4) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        this.scroll.onWheel(scrollY);
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Refreshes the layout so the field bounds match the current width before hit-testing.
        layoutAddBar();
        int fw = fieldW();
        // The hit area is the field's whole chrome, including the icon left of the text widget, so
        // clicking the icon also focuses the field.
        if (this.addField != null && event.y() >= ADD_TOP && event.y() < ADD_TOP + ADD_H
                && event.x() >= barX1() && event.x() < barX1() + fw) {
            this.addField.onClick(event, doubleClick);
            this.setFocused(this.addField);
            return true;
        }
        // Only button 0 inside the list band is checked against row buttons.
        if (event.button() == 0 && event.y() >= LIST_TOP && event.y() < listY2()) {
            float scrollOffset = this.scroll.offset();
            int mx = (int) event.x();
            // Converts to content coordinates: with offset 100, a click at screen y 120 is tested
            // against entry y 220.
            int my = (int) event.y() + Math.round(scrollOffset);
            // Hit areas follow the same right-to-left button layout as drawRowContent.
            for (ListEntry e : this.entries) {
                // Headers and hints have no person and no buttons.
                if (e.person == null) {
                    continue;
                }
                int btnY = e.y + (e.h - BTN_H) / 2;
                int btnRight = e.x + e.w - 10;
                if (e.kind == RowKind.FRIEND) {
                    btnRight -= CALL_BTN_W;
                    if (hit(mx, my, btnRight, btnY, CALL_BTN_W, BTN_H)) {
                        // Call goes to the voice IPC without a status callback, so this action
                        // does not refresh the list.
                        VoiceLauncherIPC.callAsync(e.person.displayName());
                        return true;
                    }
                    btnRight -= BTN_GAP + CHAT_BTN_W;
                    if (hit(mx, my, btnRight, btnY, CHAT_BTN_W, BTN_H)) {
                        // Opens the chat screen with this screen as its parent.
                        this.minecraft.gui.setScreen(new FriendsChatScreen(this));
                        return true;
                    }
                    btnRight -= BTN_GAP + BLOCK_BTN_W;
                    if (hit(mx, my, btnRight, btnY, BLOCK_BTN_W, BTN_H)) {
                        FriendsLauncherIPC.blockFriendAsync(e.person.displayName(), FriendsScreen.this::onStatusUpdated);
                        return true;
                    }
                    // Mirrors the single gap drawRowContent takes after Block.
                    btnRight -= BTN_GAP;
                    if (e.person.hasInvite()) {
                        btnRight -= BTN_W;
                        if (hit(mx, my, btnRight, btnY, BTN_W, BTN_H)) {
                            FriendsLauncherIPC.acceptWorldInviteAsync(e.person.displayName(), FriendsScreen.this::onStatusUpdated);
                            return true;
                        }
                        btnRight -= BTN_GAP;
                    }
                    if (e.person.hasOutgoingInvite()) {
                        btnRight -= CANCEL_BTN_W;
                        if (hit(mx, my, btnRight, btnY, CANCEL_BTN_W, BTN_H)) {
                            FriendsLauncherIPC.revokeWorldInviteAsync(e.person.displayName(), FriendsScreen.this::onStatusUpdated);
                            return true;
                        }
                        btnRight -= BTN_GAP;
                    } else if (this.canInvite && e.person.online) {
                        btnRight -= BTN_W;
                        if (hit(mx, my, btnRight, btnY, BTN_W, BTN_H)) {
                            // Invite goes straight through SilentLanInvite, with no status
                            // callback.
                            SilentLanInvite.inviteFriend(e.person.displayName());
                            return true;
                        }
                        btnRight -= BTN_GAP;
                    }
                    if (e.person.online && e.person.isJoinable()
                            && !e.person.hasInvite() && !e.person.hasOutgoingInvite()) {
                        btnRight -= REQUEST_BTN_W;
                        if (hit(mx, my, btnRight, btnY, REQUEST_BTN_W, BTN_H)) {
                            FriendsLauncherIPC.requestJoinAsync(e.person.displayName(), FriendsScreen.this::onStatusUpdated);
                            return true;
                        }
                    }
                } else if (e.kind == RowKind.REQUEST) {
                    btnRight -= BLOCK_BTN_W;
                    if (hit(mx, my, btnRight, btnY, BLOCK_BTN_W, BTN_H)) {
                        FriendsLauncherIPC.blockFriendAsync(e.person.displayName(), FriendsScreen.this::onStatusUpdated);
                        return true;
                    }
                    btnRight -= BTN_GAP + BTN_W;
                    if (hit(mx, my, btnRight, btnY, BTN_W, BTN_H)) {
                        FriendsLauncherIPC.acceptFriendAsync(e.person.displayName(), FriendsScreen.this::onStatusUpdated);
                        return true;
                    }
                } else if (e.kind == RowKind.BLOCKED) {
                    btnRight -= UNBLOCK_BTN_W;
                    if (hit(mx, my, btnRight, btnY, UNBLOCK_BTN_W, BTN_H)) {
                        FriendsLauncherIPC.unblockFriendAsync(e.person.displayName(), FriendsScreen.this::onStatusUpdated);
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.getFocused() == this.addField && this.addField != null) {
            if (event.key() == 257 || event.key() == 335) {
                onAddClicked();
                return true;
            }
            return this.addField.keyPressed(event);
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (this.getFocused() == this.addField && this.addField != null) {
            return this.addField.charTyped(event);
        }
        return super.charTyped(event);
    }

    /**
     * Half-open rectangle test: the right and bottom edges are excluded, the same as
     * drawActionButton's hover test.
     */
    private static boolean hit(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public void onClose() {
        closeToRevealed(this.parent);
    }

    /**
     * Holds row slide state and button hover colours, keyed by ListEntry.motionKey and by
     * drawActionButton's position keys.
     */
    private final ListMotion rowMotion = new ListMotion();

    /**
     * Layout record in unscrolled coordinates whose fields never change after construction. h is
     * SECTION_H for headers and ROW_H for hints and person rows.
     */
    private static final class ListEntry {
        final RowKind kind;
        final FriendsLauncherIPC.FriendEntry person;
        final String langKey;
        final int x;
        final int y;
        final int w;
        final int h;

        /**
         * Person rows key on the person id and headers and hints on their language key; the kind
         * prefix keeps the same person in different sections apart.
         */
        String motionKey() {
            return kind + ":" + (person != null ? person.id : langKey);
        }

        private ListEntry(RowKind kind, FriendsLauncherIPC.FriendEntry person, String langKey,
                          int x, int y, int w, int h) {
            this.kind = kind;
            this.person = person;
            this.langKey = langKey;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        /**
         * Header entries carry only a language key, with no person.
         */
        static ListEntry header(String langKey, int x, int y, int w) {
            return new ListEntry(RowKind.HEADER, null, langKey, x, y, w, SECTION_H);
        }

        /**
         * The hint spans a full row height, matching the space appendSection reserves for it.
         */
        static ListEntry hint(String langKey, int x, int y, int w) {
            return new ListEntry(RowKind.HINT, null, langKey, x, y, w, ROW_H);
        }

        /**
         * Person rows carry no language key; their text comes from the person.
         */
        static ListEntry row(RowKind kind, FriendsLauncherIPC.FriendEntry person, int x, int y, int w) {
            return new ListEntry(kind, person, null, x, y, w, ROW_H);
        }
    }
}
