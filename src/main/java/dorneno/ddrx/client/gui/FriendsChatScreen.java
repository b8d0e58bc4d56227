/*
 * Shows a two-column chat screen: a left list that merges the friends list with chat threads, and
 * a right pane with the selected thread's message bubbles above a text composer. All chat and
 * friend data arrives through asynchronous ChatLauncherIPC and FriendsLauncherIPC calls. Each load
 * callback drops its result once this screen is no longer the current one, and busy flags keep at
 * most one list load and one history load pending. Each frame ticks both scrollers and, every 1.5
 * seconds, reloads the list and the open thread; rendering then draws the panels, list, thread,
 * composer and any modal dialog. Drawing and click handling call the same small geometry methods,
 * so hit areas match what is drawn, and a friend with no thread yet appears under a
 * "peer:"-prefixed id until a first message creates one.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.cloudclient.ChatLauncherIPC;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.FitText;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.ListMotion;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.widget.GlassTextField;

/**
 * Overrides DorneNoScreen's frame hooks: prepareFrameAnimations for ticking and polling,
 * renderScreenPanels for the glass containers, and renderScreenContent for everything drawn on top
 * of them.
 */
public final class FriendsChatScreen extends DorneNoScreen {
    /**
     * Outer inset from the screen edges; TOP leaves room above both columns.
     */
    private static final int MARGIN = 14;
    private static final int TOP = 38;
    private static final int GAP = 8;
    /**
     * Height of the band above the list rows that holds the title and the two icon buttons.
     */
    private static final int LIST_HEADER = 28;
    private static final int ROW_H = 32;
    /**
     * Rows are 32 px tall with a 3 px gap, so each row advances 35 px; drawing, list hit tests and
     * the list's scroll range all step by this amount.
     */
    private static final int ROW_STEP = ROW_H + 3;
    /**
     * Height of the thread header band holding the kind line, head, title and menu button.
     */
    private static final int THREAD_HEADER = 34;
    // Chat input
    private static final int COMPOSER_H = 24;
    /**
     * Square size of the header icon buttons; the add-friend and group buttons are placed from it
     * with 3 px between them.
     */
    private static final int ICON_BTN = 17;
    /**
     * Height of the small action buttons: overflow menu entries, a selected message's action row
     * and the button inside a special message.
     */
    private static final int ACTION_H = 15;
    /**
     * Vertical advance per wrapped text line in a bubble; bubble heights are built from it.
     */
    private static final int LINE_H = 10;
    /**
     * 1.5 seconds, in System.nanoTime units, between background reloads of the conversation list
     * and the open thread.
     */
    private static final long POLL_NANOS = 1_500_000_000L;

    private final Screen parent;
    /**
     * Separate scrollers for the left list and the thread, each given its maximum from its own
     * content height.
     */
    private final SmoothScroll conversationScroll = new SmoothScroll(22.0f);
    private final SmoothScroll messageScroll = new SmoothScroll(28.0f);
    /**
     * Rebuilt wholesale on each conversation load and kept sorted by display name; this order is
     * the order drawn and hit-tested.
     */
    private final List<ChatLauncherIPC.Conversation> conversations = new ArrayList<>();
    /**
     * The open thread's messages in createdAt order, with mine recomputed locally; emptied
     * whenever the selection changes.
     */
    private final List<ChatLauncherIPC.ChatMessage> messages = new ArrayList<>();
    /**
     * Wall-clock millisecond time at which each message id was first loaded; bubbleX and
     * bubbleFill use it for the slide-in and fade-in.
     */
    private final Map<String, Long> appearedAt = new HashMap<>();
    /**
     * Shared tween state keyed by strings with "conv:", "sel:" and "btn:" prefixes, used for row
     * hovers, selection fades and button hovers.
     */
    private final ListMotion rowMotion = new ListMotion();
    /**
     * Previous-frame flags for edge detection in trackOpenStates; the timestamps below record, in
     * System.nanoTime units, when each one last opened.
     */
    private boolean dialogWasOpen;
    private boolean menuWasOpen;
    private long dialogOpenedAt;
    private long menuOpenedAt;
    private long selectionAt;
    /**
     * The selection seen last frame, so selecting a different message restarts the action-row
     * slide.
     */
    private String lastSelectedMessage;
    /**
     * Bubble layouts cached by message id plus content, so a wrap is computed once per text and
     * redone after an edit.
     */
    private final Map<String, Bubble> bubbles = new HashMap<>();
    /**
     * The wrap width the cache was built for; -1 forces the first bubble() call to clear the cache
     * and record the real width.
     */
    private int bubbleWidthKey = -1;
    /**
     * Wrapped lines plus the pixel box of one bubble, not including the action row under a
     * selected message.
     */
    private record Bubble(List<String> lines, int width, int height) {}
    /**
     * Fields are rebuilt in init; the composer is registered as a widget there, while the two
     * dialog fields are registered only while their dialog is open.
     */
    private GlassTextField composer;
    private GlassTextField groupTitle;
    private GlassTextField addFriendField;
    /**
     * While actions are built, x is relative to the row's left edge; actions() then shifts every
     * entry to an absolute screen x.
     */
    private record Action(Component label, int x, int width, Runnable run) {}
    /**
     * Either a real conversation id or "peer:" plus a friend's name for a friend without a thread;
     * null until the first load picks a row.
     */
    private String selectedConversationId;
    private String selectedMessageId;
    /**
     * When set, the next send edits this message instead of posting a new one; set by Edit,
     * cleared by Reply, by a send and by a new selection.
     */
    private String editingMessageId;
    /**
     * Message chosen with Forward; the next list-row click decides whether it is actually
     * forwarded.
     */
    private String forwardingMessageId;
    private long nextPollNanos;
    /**
     * Busy guards so polling cannot start a second load while one is pending; each flag drops when
     * its first callback arrives.
     */
    private boolean conversationsLoading;
    private boolean historyLoading;
    /**
     * Dialogs open only from clicks, and an open dialog swallows every click, so the two dialog
     * flags are never set together.
     */
    private boolean groupDialog;
    private boolean addFriendDialog;
    private boolean moreMenu;

    /**
     * Keeps the screen to return to on close; the title is the brand wordmark followed by " Chat".
     */
    public FriendsChatScreen(Screen parent) {
        super(Component.literal(Branding.wordmark() + " Chat"));
        this.parent = parent;
    }

    /**
     * All labels are translation keys under the "dorneno.chat." prefix; for example,
     * tr("send_request") looks up dorneno.chat.send_request.
     */
    private static Component tr(String suffix) {
        return Component.translatable("dorneno.chat." + suffix);
    }

    /**
     * The list takes 26% of the screen width, clamped to 124..176 px; at width 480 that is
     * round(124.8) = 125, and at width 800 it is 208, capped to 176.
     */
    private int listW() {
        return Math.max(124, Math.min(176, Math.round(width * 0.26f)));
    }

    private int leftX() {
        return MARGIN;
    }

    private int listRight() {
        return leftX() + listW();
    }

    /**
     * List rows start under the 28 px header band.
     */
    private int listTop() {
        return TOP + LIST_HEADER;
    }

    /**
     * The list container ends at height - MARGIN; rows clip 4 px above that edge.
     */
    private int listBottom() {
        return height - MARGIN - 4;
    }

    /**
     * The thread column starts 8 px right of the list column.
     */
    private int threadX() {
        return listRight() + GAP;
    }

    private int rightX() {
        return width - MARGIN;
    }

    /**
     * The composer strip is 24 px tall and ends MARGIN above the screen's bottom.
     */
    private int composerTop() {
        return height - MARGIN - COMPOSER_H;
    }

    private int threadTop() {
        return TOP + THREAD_HEADER;
    }

    /**
     * Messages clip 12 px above the composer: the thread container ends GAP above it, leaving 4
     * more px of padding inside.
     */
    private int threadBottom() {
        return composerTop() - GAP - 4;
    }

    /**
     * The add-friend button spans listRight-43 to listRight-26, and the group button spans
     * listRight-23 to listRight-6, leaving 3 px between them.
     */
    private int addFriendButtonX() {
        return listRight() - 2 * ICON_BTN - 9;
    }

    private int groupButtonX() {
        return listRight() - ICON_BTN - 6;
    }

    /**
     * Placed 7 px in from the thread container's right edge.
     */
    private int moreButtonX() {
        return rightX() - ICON_BTN - 7;
    }

    /**
     * The 24 px wide send button ends 6 px inside the thread container's right edge.
     */
    private int sendButtonX() {
        return rightX() - COMPOSER_H - 6;
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    protected void init() {
        super.init();
        // The composer fills the strip up to the send button; at width 480, threadX is 147 and
        // sendButtonX is 436, giving x 152 and width 436 - 147 - 9 = 280, so it ends 4 px before
        // the button.
        this.composer = new GlassTextField(this.font, this.threadX() + 5, this.composerTop() + 4,
                Math.max(40, this.sendButtonX() - this.threadX() - 9), 16,
                FriendsChatScreen.tr("message_hint"));
        // Messages are limited to 1000 characters, group names to 48 and friend usernames to 16.
        this.composer.setMaxLength(1000);
        this.composer.arrowFocusable(false);
        this.composer.setUiHint(FriendsChatScreen.tr("message_hint"));
        this.addWidget(this.composer);
        // Both dialog fields are 152 px wide boxes; the dialog draw methods re-place them inside
        // the dialog on every frame.
        this.groupTitle = new GlassTextField(this.font, this.width / 2 - 76, this.height / 2 - 9, 152, 20,
                FriendsChatScreen.tr("group_name"));
        this.groupTitle.setMaxLength(48);
        this.groupTitle.setUiHint(FriendsChatScreen.tr("group_name"));
        this.addFriendField = new GlassTextField(this.font, this.width / 2 - 76, this.height / 2 - 9, 152, 20,
                FriendsChatScreen.tr("username"));
        this.addFriendField.setMaxLength(16);
        this.addFriendField.setUiHint(FriendsChatScreen.tr("username"));
        // The first poll waits a full interval, because loadConversations is called directly
        // below.
        this.nextPollNanos = System.nanoTime() + POLL_NANOS;
        // init can run again, for example on resize, so cached bubble layouts are dropped along
        // with the old wrap widths.
        this.bubbles.clear();
        this.updateMessageScroll();
        this.loadConversations();
    }

    /**
     * Fetches chat threads, then refreshes the friends list, and rebuilds the left column only
     * inside that second callback, so both results are merged in one pass.
     */
    private void loadConversations() {
        if (this.conversationsLoading) return;
        this.conversationsLoading = true;
        // The busy flag drops as soon as the threads arrive, before the friends refresh has
        // finished.
        ChatLauncherIPC.conversationsAsync(convos -> {
            this.conversationsLoading = false;
            // Results are discarded once the player has left this screen, since the callback can
            // arrive later.
            if (this.minecraft == null || this.minecraft.gui.screen() != this) return;
            FriendsLauncherIPC.refreshAsync(false, status -> {
                if (this.minecraft == null || this.minecraft.gui.screen() != this) return;
                this.conversations.clear();
                // Merge the friends list with the chat threads for the left column:
                // groups pass straight through, each friend attaches to its 1:1
                // thread or shows as a preview row.
                Map<String, ChatLauncherIPC.Conversation> byPeer = new HashMap<>();
                // byPeer is keyed by the lowercased peer name so a friend's display name matches
                // its thread regardless of case; a second thread for the same peer replaces the
                // first in the map.
                for (ChatLauncherIPC.Conversation convo : convos) {
                    if (convo.group()) {
                        this.conversations.add(convo);
                    } else {
                        String peer = convo.peerName();
                        if (!peer.isBlank()) {
                            byPeer.put(peer.toLowerCase(Locale.ROOT), convo);
                        } else {
                            this.conversations.add(convo);
                        }
                    }
                }
                for (FriendsLauncherIPC.FriendEntry friend : status.friends()) {
                    String name = friend.displayName();
                    // Friends with a blank name or the placeholder "?" get no row.
                    if (name.isBlank() || "?".equals(name)) continue;
                    // Removing the match leaves only threads with non-friends in byPeer for the
                    // leftover loop.
                    ChatLauncherIPC.Conversation thread = byPeer.remove(name.toLowerCase(Locale.ROOT));
                    if (thread != null) {
                        this.conversations.add(thread);
                    } else {
                        // A friend with no thread gets a local entry whose id is "peer:" plus the
                        // name, with the translated no-messages text shown as its preview.
                        this.conversations.add(new ChatLauncherIPC.Conversation(
                                "peer:" + name, name, name, null, false,
                                FriendsChatScreen.tr("no_messages").getString(), null));
                    }
                }
                // leftover 1:1 threads whose peer is not a friend any more
                for (ChatLauncherIPC.Conversation leftover : byPeer.values()) {
                    this.conversations.add(leftover);
                }
                // Rows are ordered by display name ignoring case, so groups, friends and leftovers
                // are interleaved alphabetically.
                this.conversations.sort(Comparator.comparing(ChatLauncherIPC.Conversation::displayName,
                        String.CASE_INSENSITIVE_ORDER));
                // Content height is rows times 35 px, minus the visible band; for example, 10 rows
                // in a 200 px band give 350 - 200 = 150 px of scroll.
                this.conversationScroll.setMaxScroll(this.conversations.size() * ROW_STEP
                        - (this.listBottom() - this.listTop()));
                // After a first message to a "peer:" row, the new thread replaces that row and the
                // old id matches nothing, so the selection moves to the non-group thread with that
                // peer; "peer:Alex" finds a thread whose peerName is "alex".
                String stale = this.selectedConversationId;
                if (stale != null && stale.startsWith("peer:") && this.selectedConversation() == null) {
                    String peerName = stale.substring("peer:".length());
                    for (ChatLauncherIPC.Conversation convo : this.conversations) {
                        if (!convo.group() && peerName.equalsIgnoreCase(convo.peerName())) {
                            this.selectConversation(convo.id());
                            break;
                        }
                    }
                }
                // With nothing selected yet, the first row in sorted order is opened.
                if (this.selectedConversationId == null && !this.conversations.isEmpty()) {
                    this.selectConversation(this.conversations.get(0).id());
                }
            });
        });
    }

    /**
     * Reselecting the current id returns early, so a repeat click keeps the message selection,
     * edit state and scroll position.
     */
    private void selectConversation(String id) {
        if (id == null || id.equals(this.selectedConversationId)) return;
        this.selectedConversationId = id;
        this.selectedMessageId = null;
        this.editingMessageId = null;
        this.moreMenu = false;
        // The old thread's messages are dropped at once, so they never show under the new header
        // while history loads.
        this.messageScroll.reset();
        this.messages.clear();
        // A friend without a thread yet has no history to load.
        if (id.startsWith("peer:")) {
            // A "peer:" entry has no history to fetch, so only this branch clears the slide-in
            // timestamps.
            this.appearedAt.clear();
            return;
        }
        this.loadHistory();
    }

    /**
     * Reloads the whole open thread and replaces the message list; it is called on selection, on
     * every poll and after send, edit, delete and forward succeed.
     */
    private void loadHistory() {
        if (this.selectedConversationId == null || this.selectedConversationId.startsWith("peer:")) return;
        if (this.historyLoading) return;
        this.historyLoading = true;
        // The id is captured so a response for a thread the player has since left can be
        // recognised and dropped.
        String convoId = this.selectedConversationId;
        ChatLauncherIPC.historyAsync(convoId, null, 60, msgs -> {
            this.historyLoading = false;
            if (this.minecraft == null || this.minecraft.gui.screen() != this) return;
            if (!convoId.equals(this.selectedConversationId)) return;
            // Auto-follow is decided before the list is replaced: on a first load, or when the
            // view was within 18 px of the bottom, the view jumps to the new bottom afterwards.
            boolean followBottom = this.messages.isEmpty() || this.messageScroll.nearBottom(18.0f);
            // Without a logged-in user, me is blank and no message counts as mine.
            String me = this.minecraft.getUser() == null ? "" : this.minecraft.getUser().getName();
            this.messages.clear();
            for (ChatLauncherIPC.ChatMessage wire : msgs) {
                // Ownership is recomputed by comparing the sender name with the local user name
                // ignoring case, and the message is rebuilt with that flag.
                boolean mine = !me.isBlank() && wire.senderName().equalsIgnoreCase(me);
                this.messages.add(new ChatLauncherIPC.ChatMessage(wire.id(), wire.senderName(),
                        wire.senderId(), mine, wire.content(), wire.type(),
                        wire.createdAt(), wire.payload()));
            }
            // createdAt is compared as text, so the order follows string order; messages with a
            // null timestamp go last.
            this.messages.sort(Comparator.comparing(ChatLauncherIPC.ChatMessage::createdAt,
                    Comparator.nullsLast(String::compareTo)));
            long now = System.currentTimeMillis();
            for (ChatLauncherIPC.ChatMessage msg : this.messages) {
                // putIfAbsent stamps only ids not seen before, so only newly arrived messages play
                // the slide-in and fade-in.
                this.appearedAt.putIfAbsent(msg.id(), now);
            }
            this.updateMessageScroll();
            if (followBottom) this.messageScroll.scrollToBottom();
        });
    }

    // ------------------------------------------------------------------ frame

    @Override
    protected void prepareFrameAnimations() {
        // Both scrollers advance their smoothing once per frame before anything is drawn.
        this.conversationScroll.tick();
        this.messageScroll.tick();
        // Each load has its own busy guard, so a poll during a slow response starts nothing new
        // for that load.
        if (System.nanoTime() >= this.nextPollNanos) {
            this.nextPollNanos = System.nanoTime() + POLL_NANOS;
            this.loadConversations();
            this.loadHistory();
        }
    }

    @Override
    protected void renderScreenPanels(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // One translucent glass container per section: the conversation list,
        // the thread (its header rides inside) and the composer.
        UiChrome.container(gfx, this.leftX(), TOP, this.listRight(),
                this.height - MARGIN, 10);
        // The thread container ends GAP above the composer container, so the two glass panels do
        // not touch.
        UiChrome.container(gfx, this.threadX(), TOP, this.rightX(),
                this.composerTop() - GAP, 10);
        UiChrome.container(gfx, this.threadX(), this.composerTop(),
                this.rightX(), this.height - MARGIN, 10);
    }

    /** Hover + selection share one fill column: the tween fades between the
     *  rest fill and the selected accent tint. */
    private int rowFill(String id, boolean selected, boolean hover) {
        // The hover tween runs between a dark rest fill and a light hover fill; its result is then
        // blended toward the selected accent by the selection tween's progress.
        int rest = this.rowMotion.hoverColor("conv:" + id, hover, 0x22202020, 0x33FFFFFF);
        int selectedRest = 0x80397AEE;
        return ColorUtil.lerpArgb(rest, selectedRest, this.rowMotion.hover("sel:" + id, selected));
    }

    /**
     * Gives eased progress from startedAt over nanos; with UI motion off it returns 1 at once, so
     * every push method below skips its transform.
     */
    private static float since(long startedAt, long nanos) {
        if (!UiMotion.uiMotionEnabled()) return 1.0f;
        return UiMotion.easeOutCubic((System.nanoTime() - startedAt) / (float) nanos);
    }

    /** Stamp the opening of the dialogs, the menu and a newly selected message. */
    private void trackOpenStates() {
        // Must run before drawing each frame, so an opening is stamped on the very frame it first
        // renders.
        long now = System.nanoTime();
        boolean dialogOpen = this.groupDialog || this.addFriendDialog;
        if (dialogOpen && !this.dialogWasOpen) this.dialogOpenedAt = now;
        this.dialogWasOpen = dialogOpen;
        if (this.moreMenu && !this.menuWasOpen) this.menuOpenedAt = now;
        this.menuWasOpen = this.moreMenu;
        // Only a change to a different non-null message restarts the timer; deselecting just
        // records null.
        if (this.selectedMessageId != null
                && !this.selectedMessageId.equals(this.lastSelectedMessage)) {
            this.selectionAt = now;
        }
        this.lastSelectedMessage = this.selectedMessageId;
    }

    /** Open a dialog: scale up from the dialog's center. Returns whether the
     *  pose was pushed (caller must pop). */
    private boolean pushDialog(GuiGraphicsExtractor gfx) {
        // Progress over 220 ms; the returned flag is handed to ListMotion.pop, which must balance
        // this push.
        float p = since(this.dialogOpenedAt, 220_000_000L);
        // Once the tween is finished no matrix is pushed, and the caller pops nothing.
        if (p >= 0.999f) return false;
        int[] d = this.dialogBox();
        float cx = (d[0] + d[2]) / 2.0f;
        float cy = (d[1] + d[3]) / 2.0f;
        // The scale grows from 0.92 to 1; at p = 0.5 it is 0.96, and the dialog sits 3 px low.
        float scale = 0.92f + 0.08f * p;
        gfx.pose().pushMatrix();
        // Translate to the center, scale, then translate back: this scales about the dialog's
        // center, while the (1 - p) * 6 term lowers it by up to 6 px at the start.
        gfx.pose().translate(cx, cy + (1.0f - p) * 6.0f);
        gfx.pose().scale(scale, scale);
        gfx.pose().translate(-cx, -cy);
        return true;
    }

    /** Reveal the overflow menu downward from its trigger. */
    private boolean pushMenu(GuiGraphicsExtractor gfx) {
        float p = since(this.menuOpenedAt, 180_000_000L);
        if (p >= 0.999f) return false;
        int[] m = this.moreMenuBox();
        // The scale runs from 0.85 to 1 over 180 ms.
        float scale = 0.85f + 0.15f * p;
        gfx.pose().pushMatrix();
        // The pivot is the menu's top-right corner, under the more button, so the menu unfolds
        // down and to the left from it, starting 4 px higher.
        gfx.pose().translate(m[2], m[1] - (1.0f - p) * 4.0f);
        gfx.pose().scale(scale, scale);
        gfx.pose().translate(-m[2], -m[1]);
        return true;
    }

    /** Ease the reveal of the selected message's action row. */
    private boolean pushSelection(GuiGraphicsExtractor gfx) {
        // The action row slides down into place by up to 5 px over 160 ms.
        float p = since(this.selectionAt, 160_000_000L);
        if (p >= 0.999f) return false;
        gfx.pose().pushMatrix();
        gfx.pose().translate(0.0f, -(1.0f - p) * 5.0f);
        return true;
    }

    /** Translucent button chrome with the shared hover tween: a frosted glass
     *  wash that lifts slightly on hover, accent buttons lighting their tint. */
    private void drawButtonPanel(GuiGraphicsExtractor gfx, int x, int y, int w, int h,
                                 boolean accent, int mouseX, int mouseY) {
        // Hover uses the same rectangle as the click handlers.
        boolean hover = hit(mouseX, mouseY, x, y, w, h);
        // The tween key is the button's position, so the hover state follows the spot on screen; a
        // button drawn at a new position starts a fresh tween.
        String key = "btn:" + x + ":" + y;
        int fill = accent
                ? this.rowMotion.hoverColor(key, hover, 0xD0397AEE, 0xE04A8CFF)
                : this.rowMotion.hoverColor(key, hover, 0x33FFFFFF, 0x55FFFFFF);
        // The corner radius is half the height capped at 7, giving pill ends on the small buttons.
        MenuChromeRenderer.panel(gfx, x, y, x + w, y + h, Math.min(h / 2, 7),
                fill, accent ? 0x66A8D4FF : 0x30D2DEEA, 1);
    }

    @Override
    protected void renderScreenContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        this.trackOpenStates();
        this.drawConversationList(gfx, mouseX, mouseY);
        this.drawThread(gfx, mouseX, mouseY);
        this.drawComposer(gfx, mouseX, mouseY, partialTick);
        // The && short-circuits, so pushDialog runs and may push a matrix only while a dialog is
        // open.
        boolean zoom = (this.groupDialog || this.addFriendDialog) && this.pushDialog(gfx);
        if (this.groupDialog) this.drawGroupDialog(gfx, mouseX, mouseY, partialTick);
        if (this.addFriendDialog) this.drawAddFriendDialog(gfx, mouseX, mouseY, partialTick);
        ListMotion.pop(gfx, zoom);
    }

    // ------------------------------------------------------------------ left column

    private void drawConversationList(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Title left of the action buttons.
        FitText.draw(gfx, this.font, FriendsChatScreen.tr("title"), this.leftX() + 9,
                this.addFriendButtonX() - 4, TOP + 13.5f, -1, false, 0.0f);
        this.drawIconButton(gfx, this.addFriendButtonX(), TOP + 5, ICON_BTN, ICON_BTN,
                UiIcons.Icon.USER_PLUS, mouseX, mouseY, true);
        this.drawIconButton(gfx, this.groupButtonX(), TOP + 5, ICON_BTN, ICON_BTN,
                UiIcons.Icon.FRIENDS, mouseX, mouseY, false);
        // The empty or loading text is drawn before the scissor, above the row area.
        if (this.conversations.isEmpty()) {
            Component empty = FriendsChatScreen.tr(this.conversationsLoading ? "loading" : "empty");
            FitText.drawCentered(gfx, this.font, empty, this.leftX() + 8, this.listRight() - 8,
                    this.listTop() + 14, 0xFF9AA3AE, false);
        }
        // Rows are clipped to the list band so scrolled rows never paint over the header.
        UiScissor.enable(gfx, this.leftX(), this.listTop(), this.listRight(), this.listBottom());
        // The first row's top moves up by the current scroll offset.
        int y = this.listTop() - Math.round(this.conversationScroll.offset());
        for (ChatLauncherIPC.Conversation convo : this.conversations) {
            // Only rows that overlap the visible band are drawn.
            if (y + ROW_H > this.listTop() && y < this.listBottom()) {
                boolean selected = convo.id().equals(this.selectedConversationId);
                // Hover also requires the mouse inside the list band, so a clipped row under the
                // header cannot light up.
                boolean hover = hit(mouseX, mouseY, this.leftX() + 5, y, this.listW() - 11, ROW_H)
                        && mouseY >= this.listTop() && mouseY < this.listBottom();
                boolean slid = this.rowMotion.push(gfx, "conv:" + convo.id());
                MenuChromeRenderer.panel(gfx, this.leftX() + 5, y, this.listRight() - 6, y + ROW_H, 10,
                        this.rowFill(convo.id(), selected, hover),
                        selected ? 0x80A8D4FF : 0x30D2DEEA, 1);
                // The 20 px head is centred vertically in the 32 px row: (32 - 20) / 2 = 6 px from
                // its top.
                int head = 20;
                int hx = this.leftX() + 11;
                int hy = y + (ROW_H - head) / 2;
                GlassPanel.fillRounded(gfx, hx - 2, hy - 2, hx + head + 2, hy + head + 2, 5, 0x40FFFFFF);
                PlayerHeads.draw(gfx, convo.peerName(), PlayerHeads.parseUuid(convo.peerId()), hx, hy, head, -1);
                // The name and preview start 7 px right of the head and are trimmed to end 11 px
                // before the list's right edge.
                int tx = hx + head + 7;
                int tw = this.listRight() - 11 - tx;
                this.drawTrimmed(gfx, convo.displayName(), tx, y + 6, tw, -1);
                this.drawTrimmed(gfx, convo.preview(), tx, y + 18, tw,
                        selected ? 0xFFD6E4F5 : 0xFF9AA3AE);
                ListMotion.pop(gfx, slid);
            }
            // y advances for culled rows as well, keeping every row at the same position that
            // mouseClicked computes.
            y += ROW_STEP;
        }
        gfx.disableScissor();
        this.drawScrollBar(gfx, this.conversationScroll, this.listRight() - 4, this.listTop(), this.listBottom());
    }

    // ------------------------------------------------------------------ right column

    private void drawThread(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Header inside the container: head/title, kind line and menu.
        ChatLauncherIPC.Conversation convo = this.selectedConversation();
        // centerX is shared by the empty-state glyph and the header's head and title pair.
        int centerX = (this.threadX() + this.rightX()) / 2;
        if (convo == null) {
            // Empty state: a faint glyph with the prompt under it.
            int midY = (TOP + this.threadBottom()) / 2;
            UiIcons.chat(gfx, centerX - 12, midY - 22, 24, 0x809AA3AE);
            FitText.drawCentered(gfx, this.font, FriendsChatScreen.tr("pick"), this.threadX() + 10,
                    this.rightX() - 10, (TOP + this.threadBottom()) / 2.0f + 12.0f, 0xFF9AA3AE, false);
            return;
        }
        Component eyebrow = FriendsChatScreen.tr(convo.group() ? "group" : "direct");
        FitText.drawCentered(gfx, this.font, eyebrow, this.threadX() + 30, this.moreButtonX() - 6,
                TOP + 10.0f, 0xFF9AA3AE, false);
        // Fit the title to the free band and center the head+title pair.
        int nameW = Math.min(this.font.width(convo.displayName()),
                this.rightX() - this.threadX() - 90);
        // The pair is a 12 px head, a 5 px gap and the title; for a 60 px title, nameX is centerX
        // - 38, so the pair is centred.
        int nameX = centerX - (nameW + 17) / 2;
        PlayerHeads.draw(gfx, convo.peerName(), PlayerHeads.parseUuid(convo.peerId()), nameX, TOP + 18, 12);
        this.drawTrimmed(gfx, convo.displayName(), nameX + 17, TOP + 20, nameW, -1);
        this.drawIconButton(gfx, this.moreButtonX(), TOP + 7, ICON_BTN, ICON_BTN,
                UiIcons.Icon.MORE, mouseX, mouseY, false);
        // A 1 px divider just above threadTop separates the header from the messages.
        gfx.fill(this.threadX() + 10, this.threadTop() - 2, this.rightX() - 10, this.threadTop() - 1, 0x1FFFFFFF);
        if (this.messages.isEmpty()) {
            Component empty = FriendsChatScreen.tr(this.historyLoading ? "loading" : "no_messages");
            FitText.drawCentered(gfx, this.font, empty, this.threadX() + 10, this.rightX() - 10,
                    (this.threadTop() + this.threadBottom()) / 2f, 0xFF9AA3AE, false);
        }
        UiScissor.enable(gfx, this.threadX(), this.threadTop(), this.rightX(), this.threadBottom());
        // Bubbles start at threadTop, shifted up by the scroll offset.
        int y = this.threadTop() - Math.round(this.messageScroll.offset());
        for (ChatLauncherIPC.ChatMessage message : this.messages) {
            Bubble bubble = this.bubble(message);
            boolean selected = message.id().equals(this.selectedMessageId);
            // Visibility includes the action row of a selected message, so the row still draws
            // when its bubble has just scrolled above the band.
            if (y + bubble.height() + (selected ? ACTION_H + 4 : 0) > this.threadTop() && y < this.threadBottom()) {
                this.drawMessage(gfx, message, bubble, y, mouseX, mouseY);
            }
            // y advances for culled messages too, using the same step as the scroll range and
            // handleMessageClick.
            y += this.messageStep(message, bubble);
        }
        gfx.disableScissor();
        this.drawScrollBar(gfx, this.messageScroll, this.rightX() - 4, this.threadTop(), this.threadBottom());
        // Overflow menu: unfriend and block.
        if (this.moreMenu) {
            int[] m = this.moreMenuBox();
            boolean unfold = this.pushMenu(gfx);
            MenuChromeRenderer.panel(gfx, m[0], m[1], m[2], m[3], 8, 0xF0202630, 0x90A8D4FF, 1);
            this.drawButton(gfx, m[0] + 4, m[1] + 4, m[2] - m[0] - 8, ACTION_H,
                    FriendsChatScreen.tr("unfriend"), mouseX, mouseY, false);
            this.drawButton(gfx, m[0] + 4, m[1] + 22, m[2] - m[0] - 8, ACTION_H,
                    FriendsChatScreen.tr("block"), mouseX, mouseY, true);
            ListMotion.pop(gfx, unfold);
        }
    }

    private int[] moreMenuBox() {
        // The menu is at least 92 px wide, or the wider label plus 24 px of padding.
        int w = Math.max(92, Math.max(this.font.width(FriendsChatScreen.tr("unfriend")),
                this.font.width(FriendsChatScreen.tr("block"))) + 24);
        int x2 = this.rightX() - 6;
        int y1 = TOP + 27;
        // Two 15 px entries at offsets 4 and 22 make a 41 px high box, leaving 4 px below the
        // second entry.
        return new int[]{x2 - w, y1, x2, y1 + 2 * ACTION_H + 11};
    }

    private int[] dialogBox() {
        // The group dialog is 12 px taller to fit the invite line under its field.
        int h = this.groupDialog ? 96 : 84;
        int x1 = this.width / 2 - 96;
        int y1 = this.height / 2 - h / 2;
        return new int[]{x1, y1, x1 + 192, y1 + h};
    }

    // ------------------------------------------------------------------ messages

    private int bubbleX(ChatLauncherIPC.ChatMessage message, Bubble bubble) {
        // Own bubbles hug the right edge and the others hug the left, each 10 px in.
        int x = message.mine() ? this.rightX() - bubble.width() - 10 : this.threadX() + 10;
        // Reveal goes from 0 to 1 over 180 ms since the id was first loaded; an id with no stamp
        // falls back to 0 and is treated as fully revealed.
        float reveal = Math.min(1.0f,
                (System.currentTimeMillis() - this.appearedAt.getOrDefault(message.id(), 0L)) / 180.0f);
        // Own bubbles start 8 px further right and the others 8 px further left; at 90 ms, reveal
        // is 0.5 and the offset is 4 px.
        return x + Math.round((1.0f - reveal) * (message.mine() ? 8 : -8));
    }

    private int bubbleFill(ChatLauncherIPC.ChatMessage message) {
        float reveal = Math.min(1.0f,
                (System.currentTimeMillis() - this.appearedAt.getOrDefault(message.id(), 0L)) / 180.0f);
        // The alpha grows with reveal up to 0xD0 and is moved into the top byte; at reveal 0.5 it
        // is 0x68.
        int alpha = (int) (0xD0 * reveal) << 24;
        return alpha | (message.mine() ? 0x397AEE : 0x2B303A);
    }

    /**
     * A sender line is shown only on other people's messages, and only when the name is not blank.
     */
    private boolean showsSender(ChatLauncherIPC.ChatMessage message) {
        return !message.mine() && !message.senderName().isBlank();
    }

    private Bubble bubble(ChatLauncherIPC.ChatMessage message) {
        // Text may use two thirds of the thread width minus 16 px of padding, and never less than
        // 60; a 319 px thread gives 212 - 16 = 196 px.
        int maxText = Math.max(60, (this.rightX() - this.threadX()) * 2 / 3 - 16);
        // A new wrap width invalidates every cached layout, since line breaks depend on it.
        if (this.bubbleWidthKey != maxText) {
            this.bubbles.clear();
            this.bubbleWidthKey = maxText;
        }
        // The content is part of the key, so an edited message is wrapped again.
        return this.bubbles.computeIfAbsent(message.id() + "|" + message.content(), key -> {
            List<String> lines = this.wrap(message.content(), maxText);
            int textW = 0;
            for (String line : lines) textW = Math.max(textW, this.font.width(line));
            if (this.showsSender(message)) textW = Math.max(textW,
                    Math.min(maxText, this.font.width(message.senderName())));
            // Width is the widest line, or the sender name capped at maxText, plus 16 px of
            // padding, with a floor of 44 px, or 96 px for a special message.
            int width = Math.max(message.special() ? 96 : 44, Math.min(maxText, textW) + 16);
            // Height is 7 px top, 11 px for a sender line, 10 px per line, 4 px bottom and 20 px
            // for a special message's button; two lines with a sender give 7 + 11 + 20 + 4 = 42.
            int height = 7 + (this.showsSender(message) ? 11 : 0) + lines.size() * LINE_H + 4
                    + (message.special() ? 20 : 0);
            return new Bubble(lines, width, height);
        });
    }

    /**
     * Greedy word wrap by pixel width; a null text yields one empty line.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        // The -1 limit keeps trailing empty paragraphs, so a message ending in a newline shows a
        // blank last line.
        for (String paragraph : (text == null ? "" : text).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            // The -1 limit also keeps empty words, so runs of spaces are kept as written.
            for (String word : paragraph.split(" ", -1)) {
                // The candidate is the current line plus this word; for example, "hello world"
                // fits but "hello world again" does not, giving lines "hello world" and "again".
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (this.font.width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                // The full line is emitted before the word that did not fit starts a new one.
                if (!line.isEmpty()) out.add(line.toString());
                line.setLength(0);
                // A single word wider than the bubble gets chopped up.
                String rest = word;
                // A word wider than the bubble is cut into width-sized chunks, and each chunk
                // becomes its own line.
                while (this.font.width(rest) > maxWidth) {
                    String part = this.font.plainSubstrByWidth(rest, maxWidth);
                    // If not even one character fits, a single character is taken anyway so the
                    // loop always makes progress.
                    if (part.isEmpty()) part = rest.substring(0, 1);
                    out.add(part);
                    rest = rest.substring(part.length());
                }
                // The last piece of the word starts the next line, so later words can join it.
                line.append(rest);
            }
            // Every paragraph emits its last line, even when it is empty.
            out.add(line.toString());
        }
        return out;
    }

    private int messageStep(ChatLauncherIPC.ChatMessage message, Bubble bubble) {
        // Each message advances by its bubble height plus a 5 px gap, plus 19 px when selected for
        // the action row.
        return bubble.height() + 5 + (message.id().equals(this.selectedMessageId) ? ACTION_H + 4 : 0);
    }

    private void drawMessage(GuiGraphicsExtractor gfx, ChatLauncherIPC.ChatMessage message,
                             Bubble bubble, int y, int mouseX, int mouseY) {
        int x = this.bubbleX(message, bubble);
        boolean selected = message.id().equals(this.selectedMessageId);
        MenuChromeRenderer.panel(gfx, x, y, x + bubble.width(), y + bubble.height(), 9,
                this.bubbleFill(message), selected ? 0xFFA8D4FF : 0x45FFFFFF, 1);
        // Text starts 7 px below the bubble top, matching the height budget in bubble().
        int ty = y + 7;
        if (this.showsSender(message)) {
            this.drawTrimmed(gfx, message.senderName(), x + 8, ty, bubble.width() - 16, 0xFF9AA3AE);
            ty += 11;
        }
        for (String line : bubble.lines()) {
            DorneNoText.drawUiString(gfx, this.font, Component.literal(line), x + 8, ty, -1, false, false);
            ty += LINE_H;
        }
        if (message.special()) {
            // The button sits 21 px above the bubble bottom, inside the 20 px bubble() reserves;
            // handleMessageClick tests the same rectangle.
            this.drawSpecialAction(gfx, message, x + 8, y + bubble.height() - 21, bubble.width() - 16, mouseX, mouseY);
        }
        if (selected) {
            // Only the action row slides; the bubble itself stays still.
            boolean slide = this.pushSelection(gfx);
            for (Action action : this.actions(message, x)) {
                // The row sits 3 px under the bubble, inside the 19 px messageStep adds.
                this.drawButton(gfx, action.x(), y + bubble.height() + 3, action.width(), ACTION_H,
                        action.label(), mouseX, mouseY, false);
            }
            ListMotion.pop(gfx, slide);
        }
    }

    private void drawSpecialAction(GuiGraphicsExtractor gfx, ChatLauncherIPC.ChatMessage message,
                                   int x, int y, int w, int mouseX, int mouseY) {
        // Own world invites offer revoke and others' offer join; join requests and modpack shares
        // offer accept; any other type gets an empty label.
        Component label = switch (message.type().toLowerCase(Locale.ROOT)) {
            case "world_invite" -> FriendsChatScreen.tr(message.mine() ? "revoke" : "join");
            case "join_request", "modpack_share" -> FriendsChatScreen.tr("accept");
            default -> Component.empty();
        };
        // The button is at most 80 px wide.
        this.drawButton(gfx, x, y, Math.min(80, w), ACTION_H, label, mouseX, mouseY, true);
    }

    /**
     * Rebuilt on every draw and every click, so its hit boxes always match the bubble's current x,
     * including during the slide-in.
     */
    private List<Action> actions(ChatLauncherIPC.ChatMessage message, int bubbleX) {
        List<Action> list = new ArrayList<>();
        // Reply and Forward for every message; Edit and Delete for own ones.
        this.addAction(list, FriendsChatScreen.tr("reply"), () -> {
            this.editingMessageId = null;
            // Reply leaves edit mode and prefills the composer with "@" plus the sender's name and
            // a space.
            this.composer.setValue("@" + message.senderName() + " ");
            this.setFocused(this.composer);
        });
        this.addAction(list, FriendsChatScreen.tr("forward"), () -> this.forwardSelected(message));
        if (message.mine()) {
            this.addAction(list, FriendsChatScreen.tr("edit"), () -> {
                // Edit loads the text into the composer; the next send calls editAsync instead of
                // sendAsync.
                this.editingMessageId = message.id();
                this.composer.setValue(message.content());
                this.setFocused(this.composer);
            });
            // Delete uses the conversation selected when it runs and reloads history only when the
            // call reports success.
            this.addAction(list, FriendsChatScreen.tr("delete"),
                    () -> ChatLauncherIPC.deleteAsync(this.selectedConversationId, message.id(), true,
                            ok -> { if (ok) this.loadHistory(); }));
        }
        // Align the row with the bubble's edge, kept inside the thread.
        int total = list.get(list.size() - 1).x() + list.get(list.size() - 1).width();
        // total is the row's width, the right edge of its last entry; own messages right-align the
        // row to the bubble's right edge, others left-align it to the bubble.
        int preferred = message.mine() ? bubbleX + this.bubble(message).width() - total : bubbleX;
        // The start is then clamped to [threadX + 8, rightX - 8 - total]; for a 120 px row, the
        // start never exceeds rightX - 128.
        int start = Math.max(this.threadX() + 8, Math.min(preferred, this.rightX() - 8 - total));
        // Shifts every relative x by the chosen start.
        list.replaceAll(a -> new Action(a.label(), start + a.x(), a.width(), a.run()));
        return list;
    }

    private void addAction(List<Action> list, Component label, Runnable run) {
        // Each entry follows the previous one with a 3 px gap and is 14 px wider than its label.
        int x = list.isEmpty() ? 0 : list.get(list.size() - 1).x() + list.get(list.size() - 1).width() + 3;
        list.add(new Action(label, x, this.font.width(label) + 14, run));
    }

    // ------------------------------------------------------------------ composer

    private void drawComposer(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        if (this.composer == null) return;
        // The field is re-placed every frame so it follows the current layout, using the same
        // sizes init uses.
        this.composer.place(this.threadX() + 5, this.composerTop() + 4,
                Math.max(40, this.sendButtonX() - this.threadX() - 9), 16);
        this.composer.extractRenderState(gfx, mouseX, mouseY, partialTick);
        this.drawIconButton(gfx, this.sendButtonX(), this.composerTop() + 4, COMPOSER_H, 16,
                UiIcons.Icon.SEND, mouseX, mouseY, true);
    }

    // ------------------------------------------------------------------ dialogs

    private void drawGroupDialog(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        int[] d = this.dialogBox();
        MenuChromeRenderer.panel(gfx, d[0], d[1], d[2], d[3], 14, 0xF0202630, 0x90A8D4FF, 1);
        FitText.drawCentered(gfx, this.font, FriendsChatScreen.tr("create_group"), d[0] + 12, d[2] - 12,
                d[1] + 14, -1, false);
        // Field at offset 20 in the 192 px dialog: 20 + 152 + 20.
        this.groupTitle.place(d[0] + 20, d[1] + 26, 152, 20);
        this.groupTitle.extractRenderState(gfx, mouseX, mouseY, partialTick);
        // The invite line names the peer of the selected conversation, which is the same name
        // handleGroupClick invites; with no selection the translated nobody text is shown.
        String invite = this.selectedConversation() == null
                ? FriendsChatScreen.tr("nobody").getString()
                : this.selectedConversation().peerName();
        this.drawTrimmed(gfx, FriendsChatScreen.tr("invites").getString() + " " + invite,
                d[0] + 20, d[1] + 52, 152, 0xFF9AA3AE);
        // Create is on the left and cancel on the right, both 76 by 17 px; the click handlers use
        // the same rectangles.
        this.drawButton(gfx, d[0] + 16, d[3] - 25, 76, 17, FriendsChatScreen.tr("create"), mouseX, mouseY, true);
        this.drawButton(gfx, d[2] - 92, d[3] - 25, 76, 17, FriendsChatScreen.tr("cancel"), mouseX, mouseY, false);
    }

    private void drawAddFriendDialog(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        int[] d = this.dialogBox();
        MenuChromeRenderer.panel(gfx, d[0], d[1], d[2], d[3], 14, 0xF0202630, 0x90A8D4FF, 1);
        FitText.drawCentered(gfx, this.font, FriendsChatScreen.tr("add_friend"), d[0] + 12, d[2] - 12,
                d[1] + 14, -1, false);
        this.addFriendField.place(d[0] + 20, d[1] + 26, 152, 20);
        this.addFriendField.extractRenderState(gfx, mouseX, mouseY, partialTick);
        this.drawButton(gfx, d[0] + 16, d[3] - 25, 76, 17, FriendsChatScreen.tr("send_request"), mouseX, mouseY, true);
        this.drawButton(gfx, d[2] - 92, d[3] - 25, 76, 17, FriendsChatScreen.tr("cancel"), mouseX, mouseY, false);
    }

    // ------------------------------------------------------------------ drawing helpers

    private void drawButton(GuiGraphicsExtractor gfx, int x, int y, int w, int h, Component label,
                            int mouseX, int mouseY, boolean accent) {
        this.drawButtonPanel(gfx, x, y, w, h, accent, mouseX, mouseY);
        // The label is centred between 4 px and 3 px insets.
        FitText.drawCentered(gfx, this.font, label, x + 4, x + w - 3, y + h / 2f, -1, false);
    }

    /** Icon-only button: the glyph centered in the button chrome. */
    private void drawIconButton(GuiGraphicsExtractor gfx, int x, int y, int w, int h,
                                UiIcons.Icon icon, int mouseX, int mouseY, boolean accent) {
        this.drawButtonPanel(gfx, x, y, w, h, accent, mouseX, mouseY);
        // The glyph is 5 px smaller than the button's shorter side, at least 8 px: a 17 px button
        // gets 12 and the 24 by 16 send button gets 11.
        int size = Math.max(8, Math.min(w, h) - 5);
        icon.draw(gfx, x + (w - size) / 2, y + (h - size) / 2, size, -1);
    }

    private void drawScrollBar(GuiGraphicsExtractor gfx, SmoothScroll scroll, int x, int top, int bottom) {
        // Nothing is drawn when the scroller reports nothing to scroll.
        if (!scroll.canScroll()) return;
        int h = bottom - top;
        // The thumb length is h squared over h plus maxScroll, at least 12 px; h = 200 with
        // maxScroll 200 gives 100.
        int thumb = Math.max(12, Math.round(h * h / (h + scroll.maxScroll())));
        // The thumb moves through the free track in proportion to offset over maxScroll.
        int y = top + Math.round((h - thumb) * scroll.offset() / scroll.maxScroll());
        GlassPanel.fillRounded(gfx, x, top, x + 2, bottom, 1, 0x18FFFFFF);
        GlassPanel.fillRounded(gfx, x, y, x + 2, y + thumb, 1, 0x90B8CBDD);
    }

    private void drawTrimmed(GuiGraphicsExtractor gfx, String text, int x, int y, int width, int color) {
        if (text == null) return;
        // Over-long text is cut to the width minus the ellipsis width and the ellipsis is
        // appended, so the result still fits.
        String value = this.font.width(text) <= width ? text
                : this.font.plainSubstrByWidth(text, Math.max(0, width - this.font.width("…"))) + "…";
        DorneNoText.drawUiString(gfx, this.font, Component.literal(value), x, y, color, false, false);
    }

    // ------------------------------------------------------------------ messages / scrolling

    private int messageContentHeight() {
        // Sums the same per-message steps drawThread uses, including a selected message's action
        // row.
        int total = 0;
        for (ChatLauncherIPC.ChatMessage message : this.messages) {
            total += this.messageStep(message, this.bubble(message));
        }
        return total;
    }

    private void updateMessageScroll() {
        // Adds 4 px of bottom padding to the content and subtracts the visible band; the range
        // never goes below zero.
        this.messageScroll.setMaxScroll(Math.max(0,
                this.messageContentHeight() + 4 - (this.threadBottom() - this.threadTop())));
    }

    /**
     * Linear search by id; returns null when no row matches, for example after a "peer:" row was
     * replaced by its new thread.
     */
    private ChatLauncherIPC.Conversation selectedConversation() {
        for (ChatLauncherIPC.Conversation convo : this.conversations) {
            if (convo.id().equals(this.selectedConversationId)) return convo;
        }
        return null;
    }

    // ------------------------------------------------------------------ input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Event coordinates are truncated to ints for the integer hit tests.
        int mx = (int) event.x();
        int my = (int) event.y();
        // An open dialog is modal: its handler receives every click, whatever the button.
        if (this.addFriendDialog) return this.handleAddFriendClick(event, mx, my, doubleClick);
        if (this.groupDialog) return this.handleGroupClick(event, mx, my, doubleClick);
        // Only the left button drives the controls below.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        // Closes the overflow menu, opens the dialog and registers its field as a widget; closing
        // the dialog removes it again.
        if (hit(mx, my, this.addFriendButtonX(), TOP + 5, ICON_BTN, ICON_BTN)) {
            this.moreMenu = false;
            this.addFriendDialog = true;
            this.addWidget(this.addFriendField);
            this.setFocused(this.addFriendField);
            return true;
        }
        if (hit(mx, my, this.groupButtonX(), TOP + 5, ICON_BTN, ICON_BTN)) {
            this.moreMenu = false;
            this.groupDialog = true;
            this.addWidget(this.groupTitle);
            this.setFocused(this.groupTitle);
            return true;
        }
        // The more button toggles the menu only when a conversation is selected, the same
        // condition under which drawThread draws it.
        if (this.selectedConversation() != null && hit(mx, my, this.moreButtonX(), TOP + 7, ICON_BTN, ICON_BTN)) {
            this.moreMenu = !this.moreMenu;
            return true;
        }
        // Any click closes an open menu; its two entries act only when the selected conversation
        // has a non-blank peer name.
        if (this.moreMenu) {
            int[] m = this.moreMenuBox();
            String peer = this.selectedConversation() == null ? "" : this.selectedConversation().peerName();
            this.moreMenu = false;
            if (hit(mx, my, m[0] + 4, m[1] + 4, m[2] - m[0] - 8, ACTION_H) && !peer.isBlank()) {
                FriendsLauncherIPC.removeFriendAsync(peer, ok -> this.loadConversations());
                return true;
            }
            if (hit(mx, my, m[0] + 4, m[1] + 22, m[2] - m[0] - 8, ACTION_H) && !peer.isBlank()) {
                FriendsLauncherIPC.blockFriendAsync(peer, ok -> this.loadConversations());
                return true;
            }
            // A click elsewhere in the menu box is consumed, so it does not fall through to a row
            // or message.
            if (hit(mx, my, m[0], m[1], m[2] - m[0], m[3] - m[1])) return true;
        }
        // Rows are hit-tested top to bottom with the same scroll-shifted positions
        // drawConversationList uses.
        if (my >= this.listTop() && my < this.listBottom()) {
            int rowY = this.listTop() - Math.round(this.conversationScroll.offset());
            for (ChatLauncherIPC.Conversation convo : this.conversations) {
                if (hit(mx, my, this.leftX() + 5, rowY, this.listW() - 11, ROW_H)) {
                    // A friend without a thread yet has no conversation id to forward to.
                    if (this.forwardingMessageId != null && this.forwardingMessageId.equals(this.selectedMessageId)
                            && !convo.id().startsWith("peer:") && !convo.id().equals(this.selectedConversationId)) {
                        ChatLauncherIPC.forwardAsync(this.forwardingMessageId, convo.id(), ok -> {
                            if (ok) this.loadHistory();
                        });
                    }
                    // Forward mode ends on any row click, sent or not; selectConversation then
                    // clears the message selection unless the row is already open.
                    this.forwardingMessageId = null;
                    this.selectConversation(convo.id());
                    return true;
                }
                rowY += ROW_STEP;
            }
        }
        // The send button shares its rectangle with drawComposer's icon button.
        if (hit(mx, my, this.sendButtonX(), this.composerTop() + 4, COMPOSER_H, 16)) {
            this.sendComposer();
            return true;
        }
        // A click in the composer passes the event to it and gives it focus.
        if (this.composer != null && hit(mx, my, this.composer.getX(), this.composer.getY(),
                this.composer.getWidth(), this.composer.getHeight())) {
            this.composer.onClick(event, doubleClick);
            this.setFocused(this.composer);
            return true;
        }
        // Clicks nowhere else go to the messages, and fall back to the base screen when no message
        // takes them.
        return this.handleMessageClick(mx, my) || super.mouseClicked(event, doubleClick);
    }

    /**
     * Create-style flow for the add-friend dialog: a send button, a cancel button, the username
     * field, and a click outside that dismisses.
     */
    private boolean handleAddFriendClick(MouseButtonEvent event, int mx, int my, boolean doubleClick) {
        int[] d = this.dialogBox();
        if (event.button() == 0 && hit(mx, my, d[0] + 16, d[3] - 25, 76, 17)) {
            String name = this.addFriendField.getValue().trim();
            if (!name.isEmpty()) {
                // The dialog closes only when the callback arrives, whatever ok is; an empty name
                // keeps it open and sends nothing.
                FriendsLauncherIPC.addFriendAsync(name, ok -> {
                    this.addFriendDialog = false;
                    this.removeWidget(this.addFriendField);
                    this.loadConversations();
                });
            }
            return true;
        }
        // Cancel, or any left click outside the dialog box, closes it without sending.
        if (event.button() == 0 && (hit(mx, my, d[2] - 92, d[3] - 25, 76, 17)
                || !hit(mx, my, d[0], d[1], d[2] - d[0], d[3] - d[1]))) {
            this.addFriendDialog = false;
            this.removeWidget(this.addFriendField);
            return true;
        }
        if (hit(mx, my, this.addFriendField.getX(), this.addFriendField.getY(),
                this.addFriendField.getWidth(), this.addFriendField.getHeight())) {
            this.addFriendField.onClick(event, doubleClick);
            this.setFocused(this.addFriendField);
            return true;
        }
        // Clicks anywhere else are still consumed, keeping the dialog modal.
        return true;
    }

    private boolean handleMessageClick(int mx, int my) {
        // Clicks outside the message band are not handled here.
        if (!(my >= this.threadTop() && my < this.threadBottom() && mx >= this.threadX() && mx < this.rightX())) {
            return false;
        }
        // Walks messages with the same positions drawThread uses, so each hit box matches a drawn
        // bubble.
        int y = this.threadTop() - Math.round(this.messageScroll.offset());
        for (ChatLauncherIPC.ChatMessage message : this.messages) {
            Bubble bubble = this.bubble(message);
            int x = this.bubbleX(message, bubble);
            // Special action button inside the bubble.
            if (message.special() && hit(mx, my, x + 8, y + bubble.height() - 21,
                    Math.min(80, bubble.width() - 16), ACTION_H)) {
                this.handleSpecial(message);
                return true;
            }
            if (hit(mx, my, x, y, bubble.width(), bubble.height())) {
                // Clicking the selected bubble deselects it, and clicking another bubble selects
                // that one instead.
                this.selectedMessageId = message.id().equals(this.selectedMessageId) ? null : message.id();
                // Selection adds or removes an action row, which changes the content height and so
                // the scroll range.
                this.updateMessageScroll();
                return true;
            }
            // Action row under a selected bubble.
            if (message.id().equals(this.selectedMessageId)) {
                // The row is rebuilt with the same bubble x drawMessage used, so its hit boxes
                // line up with the drawn buttons.
                for (Action action : this.actions(message, x)) {
                    if (hit(mx, my, action.x(), y + bubble.height() + 3, action.width(), ACTION_H)) {
                        action.run().run();
                        return true;
                    }
                }
            }
            // The offset grows by the same step the drawing code uses, keeping hit boxes aligned.
            y += this.messageStep(message, bubble);
        }
        // A click on empty thread space clears any selection and still returns false, so the base
        // screen can handle the click.
        if (this.selectedMessageId != null) {
            this.selectedMessageId = null;
            this.updateMessageScroll();
        }
        return false;
    }

    private void handleSpecial(ChatLauncherIPC.ChatMessage message) {
        switch (message.type().toLowerCase()) {
            case "world_invite" -> {
                if (message.mine()) {
                    // An own invite went to the conversation's peer; its sender is the player.
                    ChatLauncherIPC.Conversation convo = this.selectedConversation();
                    // The revoke targets the open conversation's peer, not the message's sender.
                    if (convo != null) FriendsLauncherIPC.revokeWorldInviteAsync(convo.peerName(), ok -> {});
                } else {
                    // Accepting targets the message's sender by name.
                    FriendsLauncherIPC.acceptWorldInviteAsync(message.senderName(), ok -> {});
                }
            }
            // Join requests are always answered with acceptance.
            case "join_request" -> FriendsLauncherIPC.respondJoinRequestAsync(message.senderName(), true, ok -> {});
            // Modpack shares show an accept button but start no call here.
            case "modpack_share" -> { }
            default -> {}
        }
    }

    /** The conversation clicked next in the list, while the message stays selected, is the target. */
    private void forwardSelected(ChatLauncherIPC.ChatMessage message) {
        // Nothing is sent here; mouseClicked calls forwardAsync only if this id still equals
        // selectedMessageId when a row is clicked.
        this.forwardingMessageId = message.id();
    }

    private boolean handleGroupClick(MouseButtonEvent event, int mx, int my, boolean doubleClick) {
        int[] d = this.dialogBox();
        if (event.button() == 0 && hit(mx, my, d[0] + 16, d[3] - 25, 76, 17)) {
            String title = this.groupTitle.getValue().trim();
            if (!title.isEmpty()) {
                ChatLauncherIPC.Conversation selected = this.selectedConversation();
                // The group invites only the selected conversation's peer, if it has a non-blank
                // name, and otherwise no one.
                List<String> invitees = selected != null && !selected.peerName().isBlank()
                        ? List.of(selected.peerName()) : List.of();
                // The dialog closes and the list reloads only when the callback arrives; a blank
                // title keeps the dialog open and sends nothing.
                ChatLauncherIPC.createGroupAsync(title, invitees, id -> {
                    this.groupDialog = false;
                    this.removeWidget(this.groupTitle);
                    this.loadConversations();
                    // The new id is selected at once, before the reloaded list contains it, so
                    // selectedConversation() returns null until that load lands.
                    if (id != null) this.selectConversation(id);
                });
            }
            return true;
        }
        // Cancel, or a left click outside the box, closes the dialog.
        if (event.button() == 0 && (hit(mx, my, d[2] - 92, d[3] - 25, 76, 17)
                || !hit(mx, my, d[0], d[1], d[2] - d[0], d[3] - d[1]))) {
            this.groupDialog = false;
            this.removeWidget(this.groupTitle);
            return true;
        }
        if (hit(mx, my, this.groupTitle.getX(), this.groupTitle.getY(),
                this.groupTitle.getWidth(), this.groupTitle.getHeight())) {
            this.groupTitle.onClick(event, doubleClick);
            this.setFocused(this.groupTitle);
            return true;
        }
        // All other clicks are consumed so nothing behind the dialog reacts.
        return true;
    }

    /**
     * Sends or edits the composer's text in the selected conversation; blank text, or no
     * selection, does nothing.
     */
    private void sendComposer() {
        if (this.composer == null || this.selectedConversationId == null) return;
        String text = this.composer.getValue();
        if (text.isBlank()) return;
        String editing = this.editingMessageId;
        String convoId = this.selectedConversationId;
        String peer = null;
        // A "peer:" selection has no thread yet, so the message goes by peer name with a null
        // conversation id.
        if (convoId.startsWith("peer:")) {
            peer = convoId.substring("peer:".length());
            convoId = null;
        }
        // Editing needs a real conversation; on a "peer:" row the text is sent as a new message
        // instead.
        if (editing != null && convoId != null) {
            ChatLauncherIPC.editAsync(convoId, editing, text, ok -> {
                if (ok) this.loadHistory();
            });
            this.selectedMessageId = null;
            this.editingMessageId = null;
        } else {
            // A successful send reloads both the list and the thread, so a first message's new
            // thread replaces its "peer:" row.
            ChatLauncherIPC.sendAsync(convoId, peer, text, ok -> {
                if (ok) { this.loadConversations(); this.loadHistory(); }
            });
        }
        // The composer is cleared right away, whether or not the call later succeeds.
        this.composer.setValue("");
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is swallowed while a dialog is open.
        if (this.groupDialog || this.addFriendDialog) return true;
        // The wheel goes to whichever scroller's band holds the mouse; elsewhere the base screen
        // gets it.
        if (mouseY >= this.listTop() && mouseY < this.listBottom()
                && mouseX >= this.leftX() && mouseX < this.listRight()) {
            this.conversationScroll.onWheel(scrollY);
            return true;
        }
        if (mouseY >= this.threadTop() && mouseY < this.threadBottom()
                && mouseX >= this.threadX() && mouseX < this.rightX()) {
            this.messageScroll.onWheel(scrollY);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes the menu first, then any dialog (refocusing the composer), and only then
        // reaches the base screen.
        if (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            if (this.moreMenu) { this.moreMenu = false; return true; }
            if (this.groupDialog || this.addFriendDialog) {
                this.groupDialog = false;
                this.addFriendDialog = false;
                this.removeWidget(this.groupTitle);
                this.removeWidget(this.addFriendField);
                this.setFocused(this.composer);
                return true;
            }
            return super.keyPressed(event);
        }
        // While the add-friend field has focus it receives every key, including Enter, so Enter
        // does not send a chat message.
        if (this.getFocused() == this.addFriendField) {
            return this.addFriendField.keyPressed(event);
        }
        // Enter in the group dialog goes to the title field; anywhere else it sends the composer,
        // whatever has focus.
        if (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                || event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            if (this.groupDialog) return this.groupTitle.keyPressed(event);
            this.sendComposer();
            return true;
        }
        // Other keys go to whichever field has focus.
        if (this.getFocused() == this.composer) return this.composer.keyPressed(event);
        if (this.getFocused() == this.groupTitle) return this.groupTitle.keyPressed(event);
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters go to the focused composer or group title, and otherwise to the base
        // screen.
        if (this.getFocused() == this.composer) return this.composer.charTyped(event);
        if (this.getFocused() == this.groupTitle) return this.groupTitle.charTyped(event);
        return super.charTyped(event);
    }

    /**
     * Half-open rectangle test: the left and top edges are inside, the right and bottom edges are
     * not.
     */
    private static boolean hit(int mx, int my, int x, int y, int width, int height) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    @Override
    public void onClose() {
        // Hands the parent screen to closeToRevealed when the screen closes.
        this.closeToRevealed(this.parent);
    }
}
