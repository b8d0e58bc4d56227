/*
 * Smooths wheel scrolling of contained vanilla lists: onWheel stores a clamped target per list
 * without moving it, and frame eases the real scroll amount toward that target. State sits in a
 * WeakHashMap keyed by list, so entries don't keep lists alive. If anything else moves the scroll
 * between frames, the state is dropped and the animation stops.
 */
package dorneno.ddrx.client.ui;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.components.AbstractSelectionList;

import dorneno.ddrx.client.config.ConfigManager;

/**
 * Animates vanilla selection-list scroll targets for contained lists. This keeps vanilla entry layout
 * intact.
 */
public final class SmoothListScroll {

    private static final double STEP = 22.0;
    private static final Map<AbstractSelectionList<?>, State> STATES = new WeakHashMap<>();

    private SmoothListScroll() {
    }

    private static final class State {
        double target;
        double lastSet;
        long lastNanos;
    }

    public static boolean applies(AbstractSelectionList<?> list) {
        return VanillaMenuStyle.shouldRestyleWidgets() && VanillaMenuStyle.isContainedList(list)
                && ConfigManager.get().uiAnimationsEnabled;
    }

    public static boolean onWheel(AbstractSelectionList<?> list, double scrollY) {
        if (!applies(list) || scrollY == 0.0) return false;
        double current = get(list);
        State st = STATES.get(list);
        // Ticks during an animation build on the pending target, not the current position: from
        // 100, two ticks of scrollY=-1 aim at 122, then 144.
        double base = st != null && Math.abs(current - st.lastSet) < 0.01 ? st.target : current;
        double wanted = base - scrollY * STEP;
        // Let the list clamp the target, then restore the current position
        set(list, wanted);
        double clamped = get(list);
        set(list, current);
        if (st == null) {
            st = new State();
            STATES.put(list, st);
        }
        st.target = clamped;
        st.lastSet = current;
        st.lastNanos = System.nanoTime();
        return true;
    }

    public static void frame(AbstractSelectionList<?> list) {
        State st = STATES.get(list);
        if (st == null) return;
        double current = get(list);
        if (Math.abs(current - st.lastSet) > 0.01) {
            STATES.remove(list);
            return;
        }
        long now = System.nanoTime();
        double dt = Math.min(0.1, (now - st.lastNanos) / 1_000_000_000d);
        st.lastNanos = now;
        double diff = st.target - current;
        // Eases at rate 16 per second with dt capped at 0.1 s; within 0.4 px it snaps to the
        // target so the animation finishes.
        double next = Math.abs(diff) < 0.4 ? st.target : current + diff * (1.0 - Math.exp(-dt * 16.0));
        set(list, next);
        // Reread because the list may clamp the value, letting the next frame detect outside
        // scrolling.
        st.lastSet = get(list);
        if (next == st.target) STATES.remove(list);
    }

    private static double get(AbstractSelectionList<?> list) {
        return list.scrollAmount();
    }

    private static void set(AbstractSelectionList<?> list, double value) {
        list.setScrollAmount(value);
    }
}
