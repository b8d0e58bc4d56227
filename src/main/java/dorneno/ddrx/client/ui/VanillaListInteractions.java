/*
 * Adds a right-click menu, drag-to-reorder and up/down arrows to the world and server selection
 * lists. Mouse events enter through onMouseButton, which swallows all input while a menu is open,
 * records the row a left press landed on, and saves the new order when a drag is released. render
 * runs each frame: it re-sorts worlds to the saved order, turns a press that has moved far enough
 * into a drag, updates per-row slide offsets that rowOffset serves to the row hooks, and draws the
 * arrows and the menu. All state is static and belongs to one screen, so a screen change resets
 * it, and any RuntimeException or LinkageError turns the feature off through fail. World order is
 * saved as level ids in the config, while server order is written by swapping entries in the
 * game's server list and saving it.
 */
package dorneno.ddrx.client.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.mixin.accessor.ButtonAccessor;
import dorneno.ddrx.client.mixin.accessor.SelectionListAccessor;
import dorneno.ddrx.client.mixin.accessor.WorldListEntryAccessor;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * World / server list extras: a small right-click menu (play / edit /
 * copy address / delete…), drag-to-reorder, and move arrows on world rows.
 *
 * Disables itself on the first unexpected error.
 */
public final class VanillaListInteractions {
    /**
     * Menu item height, inner menu padding, and how many pixels the cursor must move vertically
     * (strictly more than this) from the press point before a press becomes a drag.
     */
    private static final int ITEM_H = 16;
    private static final int MENU_PAD = 4;
    private static final int DRAG_THRESHOLD = 4;

    /**
     * dividerBefore adds a 5-pixel gap with a 1-pixel line above the item; openMenu counts it in
     * the height and itemAt in hit-testing, so all three must agree.
     */
    private record Item(Component label, int color, Runnable action, boolean dividerBefore) {
    }

    /**
     * x and y are the top-left corner after clamping into the screen; w and h are computed once in
     * openMenu.
     */
    private static final class Menu {
        final List<Item> items = new ArrayList<>();
        int x, y, w, h;
    }

    /**
     * Set only by fail and cleared nowhere in this class, so after one error active() stays false
     * and rowOffset returns 0.
     */
    private static boolean disabled = false;
    /**
     * The screen the static state belongs to; when a different screen shows up, the state is reset
     * before it is used.
     */
    private static Screen screen;
    private static Menu menu;
    private static Object pressEntry; // entry the left button went down on
    /**
     * Cursor Y at the left press, compared with the live mouse Y in render to detect the start of
     * a drag.
     */
    private static double pressY;
    /**
     * leftDown is true between a left press and its release; dragging becomes true only once the
     * move threshold is passed during that span.
     */
    private static boolean leftDown = false;
    private static boolean dragging = false;
    private static double grabOffset; // where on the row it was grabbed
    // Menu open/close animation: progress runs 0..1, and a closing menu keeps
    // drawing until it reaches zero instead of vanishing.
    private static float menuAnim;
    private static boolean menuClosing;

    private VanillaListInteractions() {
    }

    /**
     * Every condition must hold: not disabled, a screen is present, the menu style is on, and the
     * screen is a world or server list screen.
     */
    private static boolean active(Screen s) {
        return !disabled && s != null && VanillaMenuStyle.enabled() && VanillaMenuStyle.isWorldOrServerList(s);
    }

    /** Drop all screen-lifetime state. */
    private static void reset() {
        // menuAnim, screen and disabled are left alone; clearing LAST_INDEX and OFFSETS stops rows
        // from the previous screen sliding on the new one.
        menu = null;
        menuClosing = false;
        pressEntry = null;
        leftDown = false;
        dragging = false;
        LAST_INDEX.clear();
        OFFSETS.clear();
        worldIcon = null;
        clickIcon = null;
    }

    /** True while a menu is shown and not closing. */
    private static boolean menuOpen() {
        return menu != null && !menuClosing;
    }

    /**
     * With animations on, the menu stays and drawMenu drops it once its progress falls near zero;
     * with them off it disappears at once.
     */
    private static void closeMenu() {
        if (menu == null) {
            return;
        }
        if (ConfigManager.get().uiAnimationsEnabled) {
            menuClosing = true;
        } else {
            menu = null;
        }
    }

    /**
     * Logs only the first error; later failures return early because disabled is already set.
     */
    private static void fail(Throwable error) {
        if (disabled) {
            return;
        }
        disabled = true;
        reset();
        DorneNo.LOGGER.warn("[DorneNo] World/server list interactions disabled after error", error);
    }

    // ---------------- mouse ----------------

    /** @return true if the event should be swallowed. */
    public static boolean onMouseButton(MouseHandler mouse, int button, boolean press) {
        Minecraft mc = Minecraft.getInstance();
        Screen s = mc.gui.screen();
        // Leaving the list screen clears the state once, so a stale menu or press does not carry
        // over to the next list screen.
        if (!active(s)) {
            if (screen != null) {
                screen = null;
                reset();
            }
            return false;
        }
        try {
            if (s != screen) {
                screen = s;
                reset();
            }
            // Scaled GUI coordinates, the same space as row tops and menu bounds.
            double mx = mouse.getScaledXPos(mc.getWindow());
            double my = mouse.getScaledYPos(mc.getWindow());

            // An open menu takes all input: a press picks an item or closes it,
            // and nothing reaches the list underneath.
            if (menuOpen()) {
                if (press) {
                    // The item is looked up before closeMenu because, with animations off,
                    // closeMenu sets menu to null and itemAt would then find nothing.
                    Item item = itemAt(mx, my);
                    closeMenu();
                    if (item != null) {
                        mc.getSoundManager()
                                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                        item.action().run();
                        return true;
                    }
                    // A press outside every item only closes the menu.
                    return true;
                }
                return true; // swallow releases too
            }

            AbstractSelectionList<?> list = findList(s);
            if (list == null) {
                return false;
            }
            // Only world entries and online server entries get a menu. The row is selected first,
            // so the screen's own Join, Edit and Delete buttons, which the server items press,
            // refer to this row.
            if (button == 1 && press) {
                int index = rowAt(list, mx, my);
                if (index >= 0 && isMovable(list.children().get(index))) {
                    Object entry = list.children().get(index);
                    select(list, entry);
                    openMenu(s, list, entry, (int) mx, (int) my);
                    return true;
                }
                return false;
            }
            // While a server search filter is active, servers cannot be dragged, because the
            // displayed order is only a filtered subset.
            boolean orderLocked = list instanceof ServerSelectionList && VanillaListSearch.serverFilterActive();
            // A left press in the left half of last frame's world icon moves that world. With icon
            // y=40, h=32, presses at y 40–55 move it up and 56–71 move it down.
            if (button == 0 && press && list instanceof WorldSelectionList && clickIcon != null
                    && mx >= clickIcon[0] && mx < clickIcon[0] + clickIcon[2] / 2
                    && my >= clickIcon[1] && my < clickIcon[1] + clickIcon[3]) {
                int index = rowAt(list, mx, my);
                if (index >= 0 && list.children().get(index) instanceof WorldSelectionList.WorldListEntry) {
                    boolean up = my < clickIcon[1] + clickIcon[3] / 2;
                    moveBy(s, list, list.children().get(index), up ? -1 : 1);
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    return true;
                }
            }
            if (button != 0) {
                return false;
            }
            // A press only records state. pressEntry stays null when the order is locked or the
            // row cannot move, and grabOffset is the cursor's distance below the row's top edge.
            if (press) {
                int index = rowAt(list, mx, my);
                pressEntry = !orderLocked && index >= 0 && isMovable(list.children().get(index))
                        ? list.children().get(index) : null;
                pressY = my;
                if (pressEntry != null) {
                    grabOffset = my - ((SelectionListAccessor) list).dorneno$rowTop(index);
                }
                leftDown = true;
                dragging = false;
                // Don't swallow: clicks still select entries normally.
                return false;
            }
            // A release always ends the press, but the order is saved only if a drag actually
            // happened; a plain click keeps vanilla behaviour and is not swallowed.
            boolean wasDragging = dragging;
            leftDown = false;
            dragging = false;
            Object moved = pressEntry;
            pressEntry = null;
            if (wasDragging && moved != null) {
                commitOrder(s, list, moved);
                return true;
            }
            return false;
        } catch (RuntimeException | LinkageError error) {
            fail(error);
            return false;
        }
    }

    // ---------------- render ----------------

    public static void render(Screen s, GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (!active(s)) {
            return;
        }
        try {
            if (s != screen) {
                screen = s;
                reset();
            }
            AbstractSelectionList<?> list = findList(s);
            if (list == null) {
                return;
            }
            // Keep the world list in the saved order, except mid-drag.
            if (list instanceof WorldSelectionList && !dragging) {
                applyWorldOrder(list);
            }
            VanillaListSearch.filterServers(list);

            // No drag starts or continues while the menu is open, even if the left button is still
            // held.
            if (pressEntry != null && leftDown && !menuOpen()) {
                if (!dragging && Math.abs(mouseY - pressY) > DRAG_THRESHOLD) {
                    dragging = true;
                }
                if (dragging) {
                    dragTo(list, mouseY);
                }
            }
            // Animate rows AFTER the reorder above, so this frame's slots are final.
            updateRowMotion(list, mouseY);
            if (list instanceof WorldSelectionList && worldIcon != null) {
                drawWorldArrows(gfx, list, mouseX, mouseY);
            }
            // noteWorldIcon is called while rows are drawn. The bounds are handed to clicks and
            // then cleared, so a click or arrow draw never uses bounds from a frame in which no
            // world icon was drawn.
            clickIcon = worldIcon;
            worldIcon = null; // only valid for the frame it was recorded in
            if (menu != null) {
                drawMenu(gfx, mouseX, mouseY);
            }
        } catch (RuntimeException | LinkageError error) {
            fail(error);
        }
    }

    // ---------------- row motion animation ----------------
    //
    // Rows don't animate themselves: rowOffset hands the row hooks a value to
    // add to their position.
    //
    // Rows find their motion by key (see rowKey), never by position: dragging
    // swaps list slots every frame, and a positional offset would follow the
    // pressed row onto whatever row happens to be underneath.

    /** Last frame's slot, per entry, for following a slot change. */
    private static final Map<Object, Integer> LAST_INDEX = new WeakHashMap<>();
    /** Pixels still to slide, keyed by entry. */
    private static final Map<Object, Float> OFFSETS = new WeakHashMap<>();

    /** Server entries are keyed by their ServerData, which outlives entry
     * rebuilds; every other entry is keyed by itself. */
    private static Object rowKey(Object entry) {
        return entry instanceof ServerSelectionList.OnlineServerEntry online
                ? online.getServerData() : entry;
    }

    /**
     * Slides rows toward their slots. The row pitch is taken from the first two rows, or 36 when
     * fewer than two exist. Each frame the offset is multiplied by k = exp(-dt·16), so the decay
     * does not depend on frame rate; at 60 fps k≈0.77. Example: a row that moves from slot 3 to
     * slot 1 with a 36-pixel pitch gains (3−1)·36 = 72 and starts drawn 72 pixels below its new
     * slot.
     */
    private static void updateRowMotion(AbstractSelectionList<?> list, int mouseY) {
        boolean motion = ConfigManager.get().uiAnimationsEnabled;
        List<?> rows = list.children();
        SelectionListAccessor geo = (SelectionListAccessor) list;
        int rowH = rows.size() >= 2 ? geo.dorneno$rowTop(1) - geo.dorneno$rowTop(0) : 36;
        float k = (float) Math.exp(-UiMotion.deltaSeconds() * 16.0f);
        for (int i = 0; i < rows.size(); i++) {
            Object key = rowKey(rows.get(i));
            // put returns the previous frame's slot, or null the first time this key is seen,
            // which then gets no slide.
            Integer last = LAST_INDEX.put(key, i);
            float off = OFFSETS.getOrDefault(key, 0f);
            if (motion && last != null && last != i) {
                // Same object, new slot: start from the old slot (positive pushes
                // it below its new slot) and let the decay bring it home.
                off += (last - i) * rowH;
            }
            if (dragging && rows.get(i) == pressEntry) {
                // Keep the grabbed row under the cursor where it was grabbed.
                off = (float) (mouseY - grabOffset - geo.dorneno$rowTop(i));
            } else {
                off *= k;
            }
            // Offsets under 0.3 pixels are dropped to end the slide, and with animations off all
            // offsets are removed each frame, so rows snap.
            if (!motion || Math.abs(off) < 0.3f) {
                OFFSETS.remove(key);
            } else {
                OFFSETS.put(key, off);
            }
        }
    }

    /** Current animation offset for a row, for the injected row hooks. */
    public static float rowOffset(Object entry) {
        // Fast path for the common case where no row is moving.
        if (disabled || OFFSETS.isEmpty()) {
            return 0f;
        }
        Float off = OFFSETS.get(rowKey(entry));
        return off == null ? 0f : off;
    }

    // ---------------- world row ----------------

    /** Bounds of a world row's icon, noted during the frame. Its left half holds
     * the move arrows: the top half moves the world up, the bottom half down. */
    private static int[] worldIcon;
    /** Icon bounds from the last rendered frame, used by clicks between frames. */
    private static int[] clickIcon;

    /**
     * Each call replaces the previous bounds, so the last icon noted in a frame is the one used
     * for arrows and clicks.
     */
    public static void noteWorldIcon(int x, int y, int w, int h) {
        worldIcon = new int[] {x, y, w, h};
    }

    /**
     * Both chevrons sit centred in the icon's left half, at a quarter and at three quarters of its
     * height. For r={10,40,32,32}: ax=10+8−5=13, up y=43, down y=59. The half under the cursor
     * draws fully opaque instead of at alpha 0xB0.
     */
    private static void drawWorldArrows(GuiGraphicsExtractor gfx,
            AbstractSelectionList<?> list, int mouseX, int mouseY) {
        final int[] r = worldIcon;
        final int icon = 10;
        int ax = r[0] + r[2] / 4 - icon / 2;
        boolean inLeft = mouseX >= r[0] && mouseX < r[0] + r[2] / 2
                && mouseY >= r[1] && mouseY < r[1] + r[3];
        boolean upHot = inLeft && mouseY < r[1] + r[3] / 2;
        boolean downHot = inLeft && mouseY >= r[1] + r[3] / 2;
        int acInactive = 0xB0FFFFFF,
                acActive = 0xFFFFFFFF;
        UiIcons.chevronUp(gfx, ax, r[1] + r[3] / 4 - icon / 2, icon, upHot ? acActive : acInactive);
        UiIcons.chevronDown(gfx, ax, r[1] + r[3] * 3 / 4 - icon / 2, icon, downHot ? acActive : acInactive);
    }

    /** Move an entry one slot, in the list and on disk. */
    private static void moveBy(Screen s, AbstractSelectionList<?> list, Object entry, int delta) {
        List<Object> children = entries(list);
        int from = children.indexOf(entry);
        int to = from + delta;
        if (from < 0 || to < 0 || to >= children.size() || !sameKind(children.get(to), entry)) {
            return;
        }
        children.remove(from);
        children.add(to, entry);
        reposition(list);
        commitOrder(s, list, entry);
    }

    // ---------------- list access ----------------

    private static AbstractSelectionList<?> findList(Screen s) {
        for (GuiEventListener child : s.children()) {
            if (child instanceof WorldSelectionList || child instanceof ServerSelectionList) {
                return (AbstractSelectionList<?>) child;
            }
        }
        return null;
    }

    /**
     * Any other entry class, even inside these lists, gets no menu and cannot be dragged.
     */
    private static boolean isMovable(Object entry) {
        return entry instanceof WorldSelectionList.WorldListEntry
                || entry instanceof ServerSelectionList.OnlineServerEntry;
    }

    /**
     * Returns −1 outside the list, outside the row's horizontal band, or in a gap between rows;
     * otherwise it scans every row for the one whose top ≤ y < bottom.
     */
    private static int rowAt(AbstractSelectionList<?> list, double x, double y) {
        if (!list.isMouseOver(x, y)) {
            return -1;
        }
        int left = list.getRowLeft();
        if (x < left || x > left + list.getRowWidth()) {
            return -1; // not on an entry
        }
        SelectionListAccessor rows = (SelectionListAccessor) list;
        int count = list.children().size();
        for (int i = 0; i < count; i++) {
            if (y >= rows.dorneno$rowTop(i) && y < rows.dorneno$rowBottom(i)) {
                return i;
            }
        }
        return -1;
    }

    private static void select(AbstractSelectionList<?> list, Object entry) {
        if (list instanceof WorldSelectionList worlds && entry instanceof WorldSelectionList.Entry world) {
            worlds.setSelected(world);
        } else if (list instanceof ServerSelectionList servers && entry instanceof ServerSelectionList.Entry se) {
            servers.setSelected(se);
        }
    }

    /**
     * Required after every change to the entry list so row positions match the new order.
     */
    private static void reposition(AbstractSelectionList<?> list) {
        ((SelectionListAccessor) list).dorneno$repositionEntries();
    }

    /**
     * The live backing list from the accessor, so changes to it reorder the widget directly.
     */
    private static List<Object> entries(AbstractSelectionList<?> list) {
        return ((SelectionListAccessor) list).dorneno$entries();
    }

    /** Move the pressed entry to the slot of its kind under the cursor. */
    private static void dragTo(AbstractSelectionList<?> list, int mouseY) {
        List<Object> children = entries(list);
        int from = children.indexOf(pressEntry);
        if (from < 0) {
            return;
        }
        SelectionListAccessor rows = (SelectionListAccessor) list;
        int target = -1;
        for (int i = 0; i < children.size(); i++) {
            if (!sameKind(children.get(i), pressEntry)) {
                continue;
            }
            int top = rows.dorneno$rowTop(i);
            int bottom = rows.dorneno$rowBottom(i);
            if (mouseY < top && target < 0) {
                target = i;
                break;
            }
            target = i;
            if (mouseY < bottom) {
                break;
            }
        }
        if (target < 0 || target == from) {
            return;
        }
        // Removing first shifts later rows up, so inserting at target leaves the entry in slot
        // target of the final list in both directions.
        Object entry = children.remove(from);
        children.add(target, entry);
        reposition(list);
    }

    /**
     * The exact class must match, so subclasses or other entry types count as different kinds.
     */
    private static boolean sameKind(Object a, Object b) {
        return a != null && b != null && a.getClass() == b.getClass();
    }

    // ---------------- ordering ----------------

    private static String levelId(Object entry) {
        return ((WorldListEntryAccessor) entry).dorneno$summary().getLevelId();
    }

    /**
     * Re-sort the vanilla world list to the saved order. Runs every frame (except
     * mid-drag), so a rebuilt list is re-sorted as soon as its entries appear.
     * Entries not in the saved order (newly found worlds) sort to the top. No-op
     * when the order already holds.
     */
    private static void applyWorldOrder(AbstractSelectionList<?> list) {
        // If an id appears twice in the saved order, only its first position is used. Worlds are
        // compared by identity, and when the order already holds the method returns without
        // repositioning. Example: order [b,a] and list [a,c,b] give fresh [c], known [b,a],
        // desired [c,b,a].
        List<String> order = ConfigManager.get().worldOrder;
        if (order == null || order.isEmpty()) {
            return;
        }
        List<Object> children = entries(list);
        if (children.isEmpty()) {
            return;
        }
        // Any non-world entry, such as a placeholder, stops the sort for this frame.
        for (Object child : children) {
            if (!(child instanceof WorldSelectionList.WorldListEntry)) {
                return; // only touch the world list
            }
        }
        Map<String, Integer> rank = new HashMap<>();
        for (int i = 0; i < order.size(); i++) {
            rank.putIfAbsent(order.get(i), i);
        }
        List<Object> fresh = new ArrayList<>();
        List<Object> known = new ArrayList<>();
        for (Object child : children) {
            if (rank.containsKey(levelId(child))) {
                known.add(child);
            } else {
                fresh.add(child);
            }
        }
        // List.sort is stable and fresh keeps the list's own order, so worlds that are not saved
        // keep their relative order.
        known.sort((x, y) -> Integer.compare(rank.get(levelId(x)), rank.get(levelId(y))));
        List<Object> desired = new ArrayList<>(fresh);
        desired.addAll(known);
        boolean same = true;
        for (int i = 0; i < desired.size(); i++) {
            if (children.get(i) != desired.get(i)) {
                same = false;
                break;
            }
        }
        if (same) {
            return;
        }
        for (int i = 0; i < desired.size(); i++) {
            children.set(i, desired.get(i));
        }
        reposition(list);
    }

    /** Persist whatever order the list now shows. */
    private static void commitOrder(Screen s, AbstractSelectionList<?> list, Object moved) {
        if (list instanceof WorldSelectionList) {
            List<String> ids = new ArrayList<>();
            for (Object child : list.children()) {
                if (child instanceof WorldSelectionList.WorldListEntry) {
                    ids.add(levelId(child));
                }
            }
            // Only world entries are saved, in displayed order. Saved worlds that are not listed
            // (for example hidden by a search) are kept, each just after the world before it.
            List<String> old = ConfigManager.get().worldOrder;
            // Example: old [a,x,b] with [b,a] displayed. a is present; x is missing and goes in
            // after a, giving [b,a,x]; b is present. The id before is always in ids by then, and a
            // missing first id goes to the front.
            if (old != null) {
                String prev = null;
                for (String id : old) {
                    if (!ids.contains(id)) {
                        ids.add(prev == null ? 0 : ids.indexOf(prev) + 1, id);
                    }
                    prev = id;
                }
            }
            ConfigManager.get().worldOrder = ids;
            ConfigManager.save();
            return;
        }
        if (list instanceof ServerSelectionList serverList && s instanceof JoinMultiplayerScreen join) {
            ServerList servers = join.getServers();
            // Bubble vanilla's backing list into the displayed order.
            List<ServerData> desired = new ArrayList<>();
            for (Object child : list.children()) {
                if (child instanceof ServerSelectionList.OnlineServerEntry online) {
                    desired.add(online.getServerData());
                }
            }
            // Puts the displayed servers first in the backing list by swapping, comparing by
            // identity. Example: desired [C,A] and servers [A,B,C] become [C,B,A], then [C,A,B].
            // Servers not displayed end up after them.
            for (int i = 0; i < desired.size() && i < servers.size(); i++) {
                if (servers.get(i) == desired.get(i)) {
                    continue;
                }
                for (int j = i + 1; j < servers.size(); j++) {
                    if (servers.get(j) == desired.get(i)) {
                        servers.swap(i, j);
                        break;
                    }
                }
            }
            servers.save();
            ServerData movedData = moved instanceof ServerSelectionList.OnlineServerEntry online
                    ? online.getServerData() : null;
            serverList.updateOnlineServers(servers); // rebuild entries
            // Entries are rebuilt, so the moved row is found again by matching its ServerData and
            // selected once more.
            if (movedData != null) {
                for (Object child : list.children()) {
                    if (child instanceof ServerSelectionList.OnlineServerEntry online
                            && online.getServerData() == movedData) {
                        select(list, child);
                        break;
                    }
                }
            }
        }
    }

    /** Move an entry to the first or last slot of its own kind. */
    private static void moveToEdge(Screen s, AbstractSelectionList<?> list, Object entry, boolean top) {
        // Uses the first and last slots of the entry's own class, so entries of another kind at
        // the ends of the list are never crossed. The change is saved like moveBy.
        List<Object> children = entries(list);
        int from = children.indexOf(entry);
        if (from < 0) {
            return;
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < children.size(); i++) {
            if (sameKind(children.get(i), entry)) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        int to = top ? first : last;
        if (to < 0 || to == from) {
            return;
        }
        children.remove(from);
        children.add(to, entry);
        reposition(list);
        commitOrder(s, list, entry);
    }

    // ---------------- context menu ----------------

    private static void openMenu(Screen s, AbstractSelectionList<?> list, Object entry, int x, int y) {
        Menu m = new Menu();
        int play = UiPalette.light() ? 0xFF1E9E57 : 0xFF6BE39B;
        int danger = UiPalette.light() ? 0xFFD13B3B : 0xFFFF7A7A;
        int text = UiPalette.text();
        if (entry instanceof WorldSelectionList.WorldListEntry world) {
            m.items.add(new Item(Component.translatable("dorneno.list.play"), play, world::joinWorld, false));
            m.items.add(new Item(Component.translatable("selectWorld.edit"), text, world::editWorld, false));
            m.items.add(new Item(Component.translatable("dorneno.list.move_top"), text,
                    () -> moveToEdge(s, list, entry, true), true));
            m.items.add(new Item(Component.translatable("dorneno.list.move_bottom"), text,
                    () -> moveToEdge(s, list, entry, false), false));
            m.items.add(new Item(Component.translatable("selectWorld.delete"), danger, world::deleteWorld, true));
        } else if (entry instanceof ServerSelectionList.OnlineServerEntry server) {
            m.items.add(new Item(Component.translatable("dorneno.list.join"), play,
                    () -> pressScreenButton(s, "selectServer.select"), false));
            m.items.add(new Item(Component.translatable("selectServer.edit"), text,
                    () -> pressScreenButton(s, "selectServer.edit"), false));
            m.items.add(new Item(Component.translatable("dorneno.list.copy_address"), text,
                    () -> Minecraft.getInstance().keyboardHandler.setClipboard(server.getServerData().ip), false));
            // Reordering is offered only while no server filter is active.
            if (!VanillaListSearch.serverFilterActive()) {
                m.items.add(new Item(Component.translatable("dorneno.list.move_top"), text,
                        () -> moveToEdge(s, list, entry, true), true));
                m.items.add(new Item(Component.translatable("dorneno.list.move_bottom"), text,
                        () -> moveToEdge(s, list, entry, false), false));
            }
            m.items.add(new Item(Component.translatable("selectServer.delete"), danger,
                    () -> pressScreenButton(s, "selectServer.delete"), true));
        } else {
            return;
        }
        Font font = Minecraft.getInstance().font;
        int w = 110;
        int dividers = 0;
        for (Item item : m.items) {
            w = Math.max(w, font.width(DorneNoFonts.ui(item.label())) + 24);
            if (item.dividerBefore()) {
                dividers++;
            }
        }
        m.w = w;
        m.h = MENU_PAD * 2 + m.items.size() * ITEM_H + dividers * 5;
        m.x = Math.max(MENU_PAD, Math.min(x, s.width - m.w - MENU_PAD));
        m.y = Math.max(MENU_PAD, Math.min(y, s.height - m.h - MENU_PAD));
        menu = m;
        menuClosing = false;
        // The open animation starts from zero only when animations are on; otherwise the menu
        // appears fully open.
        menuAnim = ConfigManager.get().uiAnimationsEnabled ? 0f : 1f;
    }

    /**
     * Matches an active button by its shown text against the translation of key and runs the first
     * match's press handler; if the button is inactive or missing, nothing happens.
     */
    private static void pressScreenButton(Screen s, String key) {
        String label = Component.translatable(key).getString();
        for (GuiEventListener child : s.children()) {
            if (child instanceof Button button && button.active
                    && button.getMessage().getString().equals(label)) {
                ((ButtonAccessor) button).dorneno$getOnPress().onPress(button);
                return;
            }
        }
    }

    /**
     * Follows the layout of drawMenuBody step by step, so points in the padding or in a divider
     * gap return null.
     */
    private static Item itemAt(double mx, double my) {
        Menu m = menu;
        if (m == null || mx < m.x || mx >= m.x + m.w || my < m.y || my >= m.y + m.h) {
            return null;
        }
        int y = m.y + MENU_PAD;
        for (Item item : m.items) {
            if (item.dividerBefore()) {
                y += 5;
            }
            if (my >= y && my < y + ITEM_H) {
                return item;
            }
            y += ITEM_H;
        }
        return null;
    }

    /**
     * Opening runs at 12 per second (about 83 ms) and closing at 16 (about 62 ms). The menu scales
     * from 92% to 100% around its top-left corner, popMatrix in finally restores the pose even if
     * drawing throws, and a closing menu shows no hover.
     */
    private static void drawMenu(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        final Menu m = menu;
        final Font font = Minecraft.getInstance().font;
        float speed = UiMotion.deltaSeconds() * (menuClosing ? 16.0f : 12.0f);
        menuAnim = menuClosing ? Math.max(0f, menuAnim - speed) : Math.min(1f, menuAnim + speed);
        if (menuClosing && menuAnim <= 0.01f) {
            menu = null;
            menuClosing = false;
            return;
        }
        float t = UiMotion.easeOutCubic(menuAnim);
        float scale = 0.92f + 0.08f * t;
        gfx.pose().pushMatrix();
        gfx.pose().translate(m.x, m.y);
        gfx.pose().scale(scale, scale);
        gfx.pose().translate(-m.x, -m.y);
        try {
            drawMenuBody(gfx, font, m, t, menuClosing ? null : itemAt(mouseX, mouseY));
        } finally {
            gfx.pose().popMatrix();
        }
    }

    /**
     * Scales the alpha by a, clamped to 0..1, with a floor of 4. Example: alpha 0xFF with a=0.5
     * gives round(127.5)=128, which is 0x80.
     */
    private static int fade(int argb, float a) {
        int alpha = Math.round(((argb >>> 24) & 0xff) * Math.max(0f, Math.min(1f, a)));
        return (Math.max(4, alpha) << 24) | (argb & 0x00ffffff);
    }

    /**
     * Until t reaches 0.15 only the panel is drawn. Labels are centred in their 16-pixel rows, so
     * with a 9-pixel line height a label sits 4 pixels below the row top, and dividers are a
     * 1-pixel line inside their 5-pixel gap.
     */
    private static void drawMenuBody(GuiGraphicsExtractor gfx, Font font, Menu m,
            float t, Item hovered) {
        // Menu panel, drawn with the open progress t.
        MenuChromeRenderer.cpuPanel(gfx, m.x, m.y, m.x + m.w, m.y + m.h, 9,
                0x5A10161E, 0x28C5D4E2, 1, t);
        if (t < 0.15f) {
            return; // panel barely open: skip the items
        }
        int y = m.y + MENU_PAD;
        int divider = UiPalette.light() ? 0x220A1428 : 0x22FFFFFF;
        for (Item item : m.items) {
            if (item.dividerBefore()) {
                gfx.fill(m.x + 8, y + 2, m.x + m.w - 8, y + 3, divider);
                y += 5;
            }
            if (item == hovered) {
                GlassPanel.fillRounded(gfx, m.x + MENU_PAD - 1, y,
                        m.x + m.w - MENU_PAD + 1, y + ITEM_H,
                        6, UiPalette.light() ? 0x180A1428 : 0x1CFFFFFF);
            }
            Component label = DorneNoFonts.ui(item.label());
            gfx.text(font, label, m.x + 10, y + (ITEM_H - font.lineHeight) / 2 + 1,
                    fade(item.color(), t), false);
            y += ITEM_H;
        }
    }
}
