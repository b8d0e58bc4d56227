/*
 * Restyles world and server list screens. layout finds the selection list among the screen's
 * children, gets the container bounds, and stretches the button rows below the list across that
 * span. For worlds it then restyles the existing search box. For servers it opens room above the
 * list and adds a live-filter box. The server query is one static string shared by every screen:
 * typing updates it, reloads the online rows and removes the ones that don't match. Weak maps
 * remember styled boxes, created search boxes and shifted lists, and any error during layout sets
 * a flag that turns layout and filtering off for the session.
 */
package dorneno.ddrx.client.ui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.mixin.accessor.ScreenWidgetsAccessor;
import dorneno.ddrx.client.mixin.accessor.SelectionListAccessor;
import dorneno.ddrx.client.render.MenuChromeRenderer;

/**
 * Interactive search bars for list screens.
 * <ul>
 *   <li>Worlds: aligns Join/Delete/... to the container and wraps the vanilla search box with a magnifier.</li>
 *   <li>Servers: injects a live-filter search on top of the server list.</li>
 * </ul>
 * Layout is guarded: any failure disables the feature for the session rather than breaking the screen.
 */
public final class VanillaListSearch {
    static final int ICON_ROOM = 18; // px reserved for the magnifier + gap

    private static final int HEIGHT = 20;
    private static final int GAP = 6;
    /**
     * Boxes that get the custom chrome; isStyled reads this so drawChrome is applied only to boxes
     * restyled here.
     */
    private static final Map<EditBox, Boolean> STYLED = new WeakHashMap<>();
    /**
     * The search box created for each multiplayer screen, used to tell on a later layout whether
     * the box must be rebuilt or only moved.
     */
    private static final Map<Screen, EditBox> SERVER_SEARCH = new WeakHashMap<>();
    /**
     * Survives screen changes, so a reopened server screen restores the last query into its new
     * box.
     */
    private static String serverQuery = "";
    /**
     * For each server list, its Y after our shift, used to detect whether the room above it has
     * already been opened.
     */
    private static final Map<Object, Integer> SHIFTED = new WeakHashMap<>();
    private static boolean disabled;

    private VanillaListSearch() {
    }

    public static boolean isStyled(final EditBox box) {
        return STYLED.containsKey(box);
    }

    /**
     * Collects buttons whose top is at or below the list bottom minus 2 and groups them by Y; the
     * TreeMap walks rows top to bottom.
     */
    private static void alignButtons(final Screen screen, final AbstractSelectionList<?> list, final int x1, final int x2) {
        final int listBottom = list.getY() + list.getHeight();
        final TreeMap<Integer, List<AbstractWidget>> rows = new TreeMap<>();
        for (final GuiEventListener child : screen.children()) {
            if (child instanceof AbstractButton button && button.getY() >= listBottom - 2) {
                rows.computeIfAbsent(button.getY(), key -> new ArrayList<>()).add(button); // Join/Delete/... live below
            }
        }
        final int span = x2 - x1;
        for (final List<AbstractWidget> row : rows.values()) {
            row.sort(Comparator.comparingInt(AbstractWidget::getX));
            // Neighbouring buttons are kept 4 px apart.
            final int gaps = 4 * (row.size() - 1);
            int sum = 0;
            for (final AbstractWidget w : row) {
                sum += w.getWidth();
            }
            // Skips a row whose widths sum to zero (the division below needs a positive sum) or
            // where each button would get under 20 px.
            if (sum <= 0 || span - gaps < row.size() * 20) {
                continue; // too narrow to redistribute — keep vanilla geometry
            }
            int x = x1;
            int used = 0;
            for (int i = 0; i < row.size(); i++) {
                final AbstractWidget w = row.get(i);
                // Widths are proportional to the old ones, and the last button takes the remainder
                // so rounding leaves no gap: with span 300 and widths 100 and 200, 296 px are
                // shared, giving round(98.67)=99 and 296-99=197.
                final int width = i == row.size() - 1 ? span - gaps - used
                        : Math.round(w.getWidth() * (span - gaps) / (float) sum);
                w.setX(x);
                w.setWidth(width);
                x += width + 4;
                used += width;
            }
        }
    }

    /** Lays out the list search bars and the buttons below the list. */
    public static void layout(final Screen screen) {
        if (disabled || !VanillaMenuStyle.enabled()) {
            return;
        }
        try {
            AbstractSelectionList<?> list = null;
            EditBox existing = null;
            // The last world or server list in children() wins, while only the first EditBox is
            // kept.
            for (final GuiEventListener child : screen.children()) {
                if (child instanceof WorldSelectionList || child instanceof ServerSelectionList) {
                    list = (AbstractSelectionList<?>) child;
                } else if (child instanceof EditBox box && existing == null) {
                    existing = box;
                }
            }
            if (list == null) {
                return;
            }
            final int[] bounds = VanillaListStyle.containerBounds(list);
            final int x1 = bounds[0];
            final int x2 = bounds[1];
            alignButtons(screen, list, x1, x2);
            if (list instanceof WorldSelectionList && existing != null) {
                existing.setX(x1 + ICON_ROOM);
                existing.setWidth(x2 - x1 - ICON_ROOM);
                existing.setHint(Component.translatable("dorneno.list.search_worlds"));
                STYLED.put(existing, Boolean.TRUE);
            } else if (list instanceof ServerSelectionList && screen instanceof JoinMultiplayerScreen) {
                // Open room above the server list.
                final Integer shifted = SHIFTED.get(list);
                final int top;
                // If the list's Y still equals the stored Y, it was already pushed down and top is
                // derived from it; otherwise the list is moved down by HEIGHT+GAP and shrunk, with
                // at least 40 px kept, so repeated layouts don't push it twice.
                if (shifted == null || shifted != list.getY()) {
                    top = list.getY();
                    list.setY(top + HEIGHT + GAP);
                    list.setHeight(Math.max(40, list.getHeight() - HEIGHT - GAP));
                    SHIFTED.put(list, list.getY());
                    reposition(list);
                } else {
                    top = list.getY() - HEIGHT - GAP;
                }
                EditBox box = SERVER_SEARCH.get(screen);
                // A box that is no longer among the screen's children is treated as lost and
                // rebuilt.
                if (box == null || !screen.children().contains(box)) {
                    final Minecraft mc = Minecraft.getInstance();
                    box = new EditBox(mc.font, x1 + ICON_ROOM, top - 4, x2 - x1 - ICON_ROOM, HEIGHT,
                            Component.translatable("dorneno.list.search_servers"));
                    box.setMaxLength(64);
                    box.setHint(Component.translatable("dorneno.list.search_servers"));
                    box.setValue(serverQuery);
                    final EditBox field = box;
                    // Weak references keep the responder, which the box holds, from strongly
                    // holding the screen and the list.
                    final WeakReference<Screen> screenRef = new WeakReference<>(screen);
                    final WeakReference<AbstractSelectionList<?>> listRef = new WeakReference<>(list);
                    // Each edit stores the query, then reloads and filters the rows if the screen
                    // and the list are still alive.
                    box.setResponder(value -> {
                        serverQuery = value == null ? "" : value;
                        final Screen owner = screenRef.get();
                        final AbstractSelectionList<?> serverList = listRef.get();
                        if (owner != null && serverList != null) {
                            refreshServers(owner, serverList);
                        }
                    });
                    ((ScreenWidgetsAccessor) screen).dorneno$addRenderableWidget(box);
                    SERVER_SEARCH.put(screen, field);
                    STYLED.put(box, Boolean.TRUE);
                } else {
                    box.setX(x1 + ICON_ROOM);
                    box.setY(top - 4);
                    box.setWidth(x2 - x1 - ICON_ROOM);
                }
                // Filtering is applied again after layout, because the rows may have been rebuilt
                // with every server.
                if (!serverQuery.isBlank()) {
                    refreshServers(screen, list);
                }
            }
        } catch (final RuntimeException | LinkageError ex) {
            // The flag is never cleared here, so one failure stops layout and filtering for the
            // rest of the session.
            disabled = true;
            DorneNo.LOGGER.warn("[DorneNo] List search bars disabled after error", ex);
        }
    }

    /** Whether live filtering currently hides server rows. */
    public static boolean serverFilterActive() {
        return !serverQuery.isBlank();
    }

    private static void refreshServers(final Screen screen, final AbstractSelectionList<?> list) {
        if (screen instanceof JoinMultiplayerScreen join && list instanceof ServerSelectionList servers) {
            // The full set of online rows is reloaded from the screen's server list first, so
            // widening the query brings back rows removed earlier.
            servers.updateOnlineServers(join.getServers());
            filterServers(list);
        }
    }

    /** Drops server rows that don't match the current query. */
    public static void filterServers(final AbstractSelectionList<?> list) {
        if (disabled || serverQuery.isBlank() || !(list instanceof ServerSelectionList)) {
            return;
        }
        // Matching ignores case and surrounding spaces: the query " Hub" becomes "hub" and matches
        // a server named "MyHub".
        final String q = serverQuery.toLowerCase(Locale.ROOT).trim();
        final List<Object> rows = ((SelectionListAccessor) list).dorneno$entries();
        // Only online server entries are tested; rows of any other type stay in the list.
        final boolean removed = rows.removeIf(row -> row instanceof ServerSelectionList.OnlineServerEntry online
                && !matches(online, q));
        if (removed) {
            // Entry positions are recomputed only when at least one row was removed.
            reposition(list);
        }
    }

    private static boolean matches(final ServerSelectionList.OnlineServerEntry online, final String q) {
        final ServerData data = online.getServerData();
        // A null name or address counts as no match for that field; either field matching keeps
        // the row.
        return data.name != null && data.name.toLowerCase(Locale.ROOT).contains(q)
                || data.ip != null && data.ip.toLowerCase(Locale.ROOT).contains(q);
    }

    private static void reposition(final AbstractSelectionList<?> list) {
        ((SelectionListAccessor) list).dorneno$repositionEntries();
    }

    /** Rounded panel behind the search field plus a magnifier icon. */
    public static void drawChrome(final GuiGraphicsExtractor gfx, final EditBox box) {
        // The panel starts ICON_ROOM px left of the box, covering the space layout reserved for
        // the magnifier.
        final int x1 = box.getX() - ICON_ROOM;
        final int y1 = box.getY();
        final int x2 = box.getX() + box.getWidth();
        final int y2 = y1 + box.getHeight();
        final boolean focused = box.isFocused();
        // The radius is half the height, so the panel is a pill: a 20 px tall box gets radius 10.
        // Hovering or focus brightens the fill, and focus also switches the outline colour.
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, (y2 - y1) / 2,
                UiChrome.widgetFill(box.isHovered() || focused),
                focused ? 0x807EB8FF : 0x30D2DEEA, 1);
        final int icon = 10;
        // The 10 px icon sits 8 px in from the panel's left edge and is centred vertically, for
        // example at y1+5 in a 20 px box.
        UiIcons.search(gfx, x1 + 8, y1 + (y2 - y1 - icon) / 2, icon, UiPalette.textMuted());
    }
}
