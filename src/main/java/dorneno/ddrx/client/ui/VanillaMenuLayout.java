/*
 * Restyles vanilla menu screens by walking each screen's widgets and replacing its buttons, and on
 * hub screens also moving them into a centred two-column stack. Both public entry points first
 * hide string widgets above CONTENT_TOP, then run collect, which sorts the widgets by position and
 * turns each one into an Item. Plain buttons are swapped through a WidgetHost for PillButton or
 * IconButton replacements that run the original press action. restylePause stops there, so buttons
 * keep vanilla's positions. restyleHub passes the Items on to layout, which sorts them by Role
 * into resume, body grid, compact icon row, done and quit bands.
 */
package dorneno.ddrx.client.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.LockIconButton;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.gui.VanillaMenuMoreScreen;
import dorneno.ddrx.client.mixin.accessor.ButtonAccessor;
import dorneno.ddrx.client.mixin.accessor.ScreenWidgetsAccessor;
import dorneno.ddrx.client.ui.widget.IconButton;
import dorneno.ddrx.client.ui.widget.PillButton;

/**
 * Walks a vanilla screen's widgets, hides the stock title and replaces its
 * buttons with pills / icon squares. Hub screens are additionally laid out in
 * a two-column grid; the pause menu keeps vanilla's positions.
 */
public final class VanillaMenuLayout {
    /**
     * Horizontal gap between the two grid columns; two HALF_W columns plus this gap give FULL_W
     * (150 + 8 + 150 = 308).
     */
    public static final int COL_GAP = 8;
    /** Vertical gap between the rows of button pills. */
    public static final int ROW_GAP = 6;
    /** Height of one row of pills. */
    public static final int ROW_H = 22;
    public static final int HALF_W = 150;
    public static final int FULL_W = 308;
    /**
     * Side length of the square slots that compact icon items are placed in.
     */
    public static final int ICON = 22;

    /** First Y the first layout row may start at; string widgets above it are treated as titles. */
    public static final int CONTENT_TOP = 52;
    /** Largest width and height at which a plain button counts as an icon-only button. */
    public static final int COMPACT_MAX = 30;

    private VanillaMenuLayout() {}

    /** Hides the vanilla {@code StringWidget}s sitting above {@link #CONTENT_TOP}. */
    public static void hideVanillaTitles(Screen screen) {
        // Loops over an immutable copy of the children list rather than the live list.
        for (GuiEventListener child : List.copyOf(screen.children())) {
            if (child instanceof StringWidget title && title.getY() < CONTENT_TOP) {
                WidgetVisibility.set(title, false);
            }
        }
    }

    /** Restyles the pause menu's buttons in place, accenting the resume button. */
    public static void restylePause(Screen screen, WidgetHost host, Function<Runnable, Runnable> wrapAction,
                                    Function<Component, IconButton.IconPainter> compactIcons) {
        hideVanillaTitles(screen);
        // On the pause menu only the resume label is accented, no press is overridden and
        // compactIcons decides whether small buttons become icons; layout is never called, so
        // widgets keep their vanilla positions.
        collect(screen, host, wrapAction, VanillaMenuLayout::isResume, null, compactIcons);
    }

    /** Restyles a hub screen's buttons and lays them out in the grid. */
    public static void restyleHub(Screen screen, Function<Runnable, Runnable> wrapAction) {
        try {
            hideVanillaTitles(screen);
            ScreenWidgetsAccessor access = (ScreenWidgetsAccessor) screen;
            WidgetHost host = hostFromAccessor(access);
            // The override function returns null for every label, so each pill keeps its button's
            // original press; compactIcons is null, so small buttons are kept as they are rather
            // than replaced.
            List<Item> items = collect(screen, host, wrapAction, VanillaMenuLayout::isDone, message -> null, null);
            layout(screen, host, items, false, wrapAction);
        } catch (ClassCastException | LinkageError error) {
            DorneNo.LOGGER.warn("Options restyle skipped", error);
        }
    }

    /**
     * Adapts the mixin accessor on the screen to WidgetHost, so restyle code can remove and add
     * widgets on a Screen it only holds from outside.
     */
    private static WidgetHost hostFromAccessor(ScreenWidgetsAccessor access) {
        return new WidgetHost() {
            @Override
            public void remove(AbstractWidget widget) {
                access.dorneno$removeWidget(widget);
            }

            @Override
            public <T extends AbstractWidget> T add(T widget) {
                return access.dorneno$addRenderableWidget(widget);
            }
        };
    }

    /**
     * Visits the screen's widgets top to bottom, left to right: sliders, cycle
     * and lock buttons are kept, small buttons become icon buttons and the
     * remaining buttons become pills.
     */
    private static List<Item> collect(Screen screen, WidgetHost host, Function<Runnable, Runnable> wrapAction,
                                      Predicate<Component> accent, Function<Component, Runnable> overridePress,
                                      Function<Component, IconButton.IconPainter> compactIcons) {
        List<Item> items = new ArrayList<>();
        List<AbstractWidget> snapshot = new ArrayList<>();
        // Copies the widgets out first because the loop below removes and adds children through
        // the host.
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                snapshot.add(widget);
            }
        }
        // Sorts by Y, then X, so a row's widgets stay together and are read left to right; widgets
        // at (200,40), (5,60) and (10,40) come out as (10,40), (200,40), (5,60), and layout fills
        // the grid in this order.
        snapshot.sort(Comparator.comparingInt(AbstractWidget::getY).thenComparingInt(AbstractWidget::getX));
        for (AbstractWidget widget : snapshot) {
            // Labels and widgets that are already replacements are passed over, so running the
            // pass again does not wrap a pill inside another pill.
            if (widget instanceof StringWidget || widget instanceof PillButton || widget instanceof IconButton) {
                continue;
            }
            if (widget instanceof AbstractSliderButton slider) {
                items.add(Item.keep(slider, Role.SLIDER, accent.test(slider.getMessage())));
                continue;
            }
            if (widget instanceof CycleButton<?> cycle) {
                items.add(Item.keep(cycle, Role.CYCLE, accent.test(cycle.getMessage())));
                continue;
            }
            if (widget instanceof LockIconButton lock) {
                items.add(Item.keep(lock, Role.COMPACT, false));
                continue;
            }
            // Since && binds tighter than ||, any SpriteIconButton is compact, and so is any other
            // Button no larger than 30 by 30; a 20x20 button is compact, while a 20x40 one falls
            // through to the pill branch.
            if (widget instanceof Button button && (button instanceof SpriteIconButton
                    || button.getWidth() <= COMPACT_MAX && button.getHeight() <= COMPACT_MAX)) {
                Item compact = restyleCompact(host, wrapAction, button, compactIcons);
                if (compact != null) {
                    items.add(compact);
                }
                continue;
            }
            if (widget instanceof Button textButton) {
                Item replaced = restyleTextButton(host, wrapAction, accent, overridePress, textButton);
                if (replaced != null) {
                    items.add(replaced);
                }
            }
        }
        return items;
    }

    private static Item restyleCompact(WidgetHost host, Function<Runnable, Runnable> wrapAction, Button button,
                                       Function<Component, IconButton.IconPainter> compactIcons) {
        // Without an icon painter the button is kept unchanged and only tagged COMPACT for layout.
        if (compactIcons == null) {
            return Item.keep(button, Role.COMPACT, false);
        }
        try {
            Button.OnPress onPress = ((ButtonAccessor) button).dorneno$getOnPress();
            // The action calls the original OnPress with the original button, so vanilla's handler
            // still gets the widget it expects even after that widget has been removed.
            Runnable action = wrapAction.apply(() -> onPress.onPress(button));
            host.remove(button);
            // The icon is as large as the button's shorter side and never below 1; a 20x24 button
            // gives 20 and a 0x20 button gives 1.
            int size = Math.max(1, Math.min(button.getWidth(), button.getHeight()));
            IconButton icon = new IconButton(button.getX(), button.getY(), size, button.getMessage(),
                    compactIcons.apply(button.getMessage()), action);
            icon.active = button.active;
            icon.setTooltip(Tooltip.create(button.getMessage()));
            host.add(icon);
            return new Item(icon, button.getMessage(), icon.active, Role.COMPACT, false, action);
        } catch (ClassCastException | LinkageError error) {
            DorneNo.LOGGER.warn("Pause compact restyle skipped for {}", button.getMessage().getString(), error);
            return Item.keep(button, Role.COMPACT, false);
        }
    }

    private static Item restyleTextButton(WidgetHost host, Function<Runnable, Runnable> wrapAction,
                                          Predicate<Component> accent, Function<Component, Runnable> overridePress,
                                          Button button) {
        Component message = button.getMessage();
        // A button is full width if it is at least 180 pixels wide or is a resume, quit or done
        // button; a 200-wide options button becomes FULL and a 150-wide one becomes HALF.
        boolean full = button.getWidth() >= 180 || isResume(message) || isQuit(message) || isDone(message);
        // Resume is checked first, then quit, then done, so a label matching more than one keeps
        // the earliest role.
        Role role = isResume(message) ? Role.RESUME
                : isQuit(message) ? Role.QUIT : isDone(message) ? Role.DONE : full ? Role.FULL : Role.HALF;
        try {
            Button.OnPress onPress = ((ButtonAccessor) button).dorneno$getOnPress();
            Runnable action = () -> onPress.onPress(button);
            if (overridePress != null) {
                Runnable over = overridePress.apply(message);
                if (over != null) {
                    action = over;
                }
            }
            // Wrapping comes after the override is chosen, so an override action is wrapped as
            // well.
            action = wrapAction.apply(action);
            host.remove(button);
            PillButton pill = new PillButton(button.getX(), button.getY(), button.getWidth(), button.getHeight(),
                    message, action);
            pill.active = button.active;
            // Resume and done pills are always drawn accented, but the Item built below records
            // only the predicate's result as its accent.
            pill.accent(accent.test(message) || role == Role.RESUME || role == Role.DONE);
            if (role == Role.RESUME) {
                pill.icon(UiIcons::play);
            }
            host.add(pill);
            return new Item(pill, message, pill.active, role, accent.test(message), action);
        } catch (ClassCastException | LinkageError error) {
            DorneNo.LOGGER.warn("Menu button restyle skipped for {}", message.getString(), error);
            // On failure the original button is kept with its computed role, so layout still
            // places it in the right band.
            return Item.keep(button, role, accent.test(message));
        }
    }

    /**
     * Stacks resume, the body grid, the compact icon row, an optional "More"
     * pill for body items that don't fit, then done and quit.
     */
    private static void layout(Screen screen, WidgetHost host, List<Item> items, boolean pauseOverflow,
                               Function<Runnable, Runnable> wrapAction) {
        Metrics metrics = hubMetrics(screen);
        int left = metrics.left;
        int y = CONTENT_TOP;
        // Leaves 36 pixels free at the bottom of the screen; a 240-high screen gives a limit of
        // 204.
        int bottomLimit = screen.height - 36;
        List<Item> compact = new ArrayList<>();
        List<Item> resume = new ArrayList<>();
        List<Item> quit = new ArrayList<>();
        List<Item> done = new ArrayList<>();
        List<Item> body = new ArrayList<>();
        // Inactive compact widgets are hidden rather than placed, so disabled icons take no space
        // in the icon row.
        for (Item item : items) {
            switch (item.role) {
                case RESUME -> resume.add(item);
                case QUIT -> quit.add(item);
                case DONE -> done.add(item);
                case COMPACT -> {
                    if (item.widget.active) {
                        compact.add(item);
                    } else {
                        WidgetVisibility.set(item.widget, false);
                    }
                }
                default -> body.add(item);
            }
        }
        for (Item item : resume) {
            placeFull(item, metrics, left, y);
            y += metrics.row + ROW_GAP;
        }
        // Body rows get whatever height is left after the bands below them; on a 240-high screen
        // with one resume (y = 80), one done and some icons the budget is 204 - 80 - 28 - 28 = 68.
        int bodyBudget = bottomLimit - y - rowCount(quit) * (metrics.row + ROW_GAP)
                - rowCount(done) * (metrics.row + ROW_GAP)
                - (compact.isEmpty() ? 0 : metrics.icon + ROW_GAP) - (pauseOverflow ? metrics.row + ROW_GAP : 0);
        // A budget of 68 allows 68 / 28 = 2 rows, that is 4 items; a zero or negative budget still
        // allows one row.
        int maxBodyRows = Math.max(1, bodyBudget / (metrics.row + ROW_GAP));
        int maxBodyItems = maxBodyRows * 2;
        List<Item> overflow = new ArrayList<>();
        // Body items beyond that limit are cut off only when pauseOverflow is set.
        if (pauseOverflow && body.size() > maxBodyItems) {
            overflow.addAll(body.subList(maxBodyItems, body.size()));
            body = new ArrayList<>(body.subList(0, maxBodyItems));
        }
        int col = 0;
        for (int i = 0; i < body.size(); i++) {
            Item item = body.get(i);
            // Sliders at least 180 wide take a whole row, like FULL items; all other body items
            // take one column.
            boolean full = item.role == Role.FULL || item.role == Role.SLIDER && item.widget.getWidth() >= 180;
            if (full) {
                // A full item after a lone left-column item first closes that row, so the left
                // cell stays by itself.
                if (col == 1) {
                    y += metrics.row + ROW_GAP;
                    col = 0;
                }
                placeFull(item, metrics, left, y);
                y += metrics.row + ROW_GAP;
            } else {
                if (item.role == Role.CYCLE && i + 1 < body.size() && body.get(i + 1).role == Role.COMPACT) {}
                // The right column starts at left + 158 and ends at left + 308, flush with
                // full-width items.
                int x = left + col * (metrics.half + metrics.gap);
                placeHalf(item, metrics, x, y);
                if (++col >= 2) {
                    col = 0;
                    y += metrics.row + ROW_GAP;
                }
            }
        }
        // Closes a row left half filled, so the next band begins below it.
        if (col != 0) {
            y += metrics.row + ROW_GAP;
        }
        if (!compact.isEmpty()) {
            // Centres the icon row under the screen's midpoint; three icons give 3*22 + 2*8 = 82
            // pixels, starting 41 to the left of centre.
            int rowW = compact.size() * metrics.icon + (compact.size() - 1) * metrics.gap;
            int x = screen.width / 2 - rowW / 2;
            for (Item item : compact) {
                placeCompact(item, metrics, x, y);
                x += metrics.icon + metrics.gap;
            }
            y += metrics.icon + ROW_GAP;
        }
        if (!overflow.isEmpty()) {
            List<VanillaMenuMoreScreen.Extra> extras = new ArrayList<>();
            for (Item item : overflow) {
                // Overflowed widgets stay on the screen but are hidden; the More screen gets their
                // label, active flag and wrapped action.
                WidgetVisibility.set(item.widget, false);
                extras.add(new VanillaMenuMoreScreen.Extra(item.message, item.active, item.action, null));
            }
            PillButton more = new PillButton(left, y, metrics.full, metrics.row,
                    Component.translatable("dorneno.pause.more"), wrapAction.apply(() -> {
                Minecraft minecraft = Minecraft.getInstance();
                if (minecraft != null) {
                    minecraft.gui.setScreen(new VanillaMenuMoreScreen(screen, extras));
                }
            }));
            host.add(more);
            y += metrics.row + ROW_GAP;
        }
        for (Item item : done) {
            placeFull(item, metrics, left, y);
            y += metrics.row + ROW_GAP;
        }
        for (Item item : quit) {
            placeFull(item, metrics, left, y);
            y += metrics.row + ROW_GAP;
        }
    }

    /** Grid metrics for a hub screen: a full-width column centred horizontally. */
    private static Metrics hubMetrics(Screen screen) {
        // The stack is centred horizontally; a 320-wide screen gives left = 6, and screens
        // narrower than 308 give a negative left.
        return new Metrics((screen.width - FULL_W) / 2, HALF_W, FULL_W, COL_GAP, ROW_H, ICON);
    }

    /**
     * One row per item in the band, and zero for an empty band.
     */
    private static int rowCount(List<Item> items) {
        return items.isEmpty() ? 0 : items.size();
    }

    private static void placeFull(Item item, Metrics metrics, int left, int y) {
        // setRectangle takes width and height before x and y, and each place method also makes the
        // widget visible again.
        item.widget.setRectangle(metrics.full, metrics.row, left, y);
        WidgetVisibility.set(item.widget, true);
    }

    private static void placeHalf(Item item, Metrics metrics, int x, int y) {
        item.widget.setRectangle(metrics.half, metrics.row, x, y);
        WidgetVisibility.set(item.widget, true);
    }

    private static void placeCompact(Item item, Metrics metrics, int x, int y) {
        item.widget.setRectangle(metrics.icon, metrics.icon, x, y);
        WidgetVisibility.set(item.widget, true);
    }

    // ----- classification -----------------------------------------------------------

    public static boolean isResume(Component message) {
        return matches(message, "menu.returnToGame");
    }

    public static boolean isQuit(Component message) {
        return matches(message, "menu.returnToMenu", "menu.disconnect", "menu.quit", "menu.returnToTitle");
    }

    public static boolean isDone(Component message) {
        return matches(message, "gui.done", "gui.back");
    }

    public static boolean isVideoSettings(Component message) {
        return matches(message, "options.video", "options.videoTitle");
    }

    /** True when {@code message} equals the current locale's translation of any of {@code keys}. */
    public static boolean matches(Component message, String... keys) {
        String text = message.getString();
        for (String key : keys) {
            if (text.equals(Component.translatable(key).getString())) {
                return true;
            }
        }
        return false;
    }

    // ----- shared plumbing ----------------------------------------------------------

    /** Vanilla's widget-tree mutators, made callable from outside {@code Screen}. */
    public interface WidgetHost {
        /**
         * Remove and add calls go through the screen's own child, renderable and listener
         * bookkeeping via the accessor.
         */
        void remove(AbstractWidget widget);
        <T extends AbstractWidget> T add(T widget);
    }

    /**
     * Decides which layout band an Item goes to: RESUME, DONE and QUIT take their own full rows,
     * COMPACT goes to the icon row, and the rest fill the body grid.
     */
    private enum Role { RESUME, QUIT, DONE, FULL, HALF, SLIDER, CYCLE, COMPACT }

    /**
     * Pixel sizes for one layout pass: left edge, column width, full width, column gap, row height
     * and icon size.
     */
    private record Metrics(int left, int half, int full, int gap, int row, int icon) {}

    /**
     * One classified widget; message, active and action are what an overflow entry on the More
     * screen is built from.
     */
    private record Item(AbstractWidget widget, Component message, boolean active, Role role, boolean accent,
                        Runnable action) {
        /** Keeps a widget as it is; its action is a no-op. */
        static Item keep(AbstractWidget widget, Role role, boolean accent) {
            return new Item(widget, widget.getMessage(), widget.active, role, accent, () -> {});
        }
    }
}
