/*
 * Animates item stacks that move between slots of an open container screen by flying a copy of the
 * stack from its old slot position to its new one. Per frame, begin is called first: it either
 * restarts from scratch or compares the menu's slots with the snapshot taken at the previous
 * endFrame, starting flights, discarding stale ones and advancing the rest. endFrame draws the
 * flights and takes the next snapshot, so the two calls must bracket each frame's slot rendering.
 * shouldHide lets slot rendering skip a destination slot while its stack is still in flight. All
 * state is static and tied to a single screen and menu at a time.
 */
package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomGuiModule;
import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;

public final class SmoothInventoryAnimator {
    // Animation speed passed to AnimFloat on every tick.
    private static final float SPEED = 20f;

    /**
     * Upper bound on flights created by one detect pass.
     */
    private static final int MAX_NEW_FLIGHTS = 12;

    /**
     * Screen and menu identity of the running animation; a different object on either side makes
     * begin start over.
     */
    private static AbstractContainerScreen<?> owner;
    private static AbstractContainerMenu menu;
    /**
     * Slot snapshot indexed by slot.index, null right after a reset until the next endFrame fills
     * it.
     */
    private static Snap[] previous;
    /**
     * Starts at zero, so the first begin sees a huge gap and always takes the fresh-start path.
     */
    private static long lastFrameNanos;
    private static final List<Flight> flights = new ArrayList<>();

    /**
     * Counters that only feed diagnostics and flightsStarted; reset does not clear them.
     */
    private static long flightsStarted;
    private static long beginCalls;
    private static long endCalls;
    private static long freshStarts;
    private static long crowdedSkips;
    private static String lastChange = "";

    /** Internal counters and the last detected slot change, as one line of text. */
    public static String diagnostics() {
        return "begin=" + beginCalls + " end=" + endCalls + " fresh=" + freshStarts
                + " crowded=" + crowdedSkips + " flights=" + flightsStarted
                + " last=[" + lastChange + "]";
    }

    public static long flightsStarted() { return flightsStarted; }

    private SmoothInventoryAnimator() {}

    /**
     * Holds a copy of the stack, so later changes to the live slot do not alter what was recorded;
     * EMPTY, with a null slot, fills indices that no slot occupies.
     */
    private record Snap(Slot slot, int index, int x, int y, ItemStack stack) {
        private static final Snap EMPTY = new Snap(null, -1, 0, 0, ItemStack.EMPTY);
    }

    /**
     * Interpolates the drawn position from the source slot to the destination slot; destIndex
     * links the flight to its destination for shouldHide and dropStale.
     */
    private static final class Flight {
        private final ItemStack stack;
        private final AnimFloat x;
        private final AnimFloat y;
        private final int destIndex;

        private Flight(ItemStack stack, int fromX, int fromY, int toX, int toY, int destIndex) {
            this.stack = stack;
            this.x = new AnimFloat(fromX);
            this.y = new AnimFloat(fromY);
            this.x.setTarget(toX);
            this.y.setTarget(toY);
            this.destIndex = destIndex;
        }
    }

    /**
     * Leaves lastFrameNanos and the counters untouched.
     */
    public static void reset() {
        owner = null;
        menu = null;
        previous = null;
        flights.clear();
    }

    public static void begin(AbstractContainerScreen<?> screen) {
        if (!enabled()) {
            reset();
            return;
        }
        beginCalls++;
        UiMotion.beginFrame();
        long now = System.nanoTime();
        long gap = now - lastFrameNanos;
        lastFrameNanos = now;
        AbstractContainerMenu current = screen.getMenu();
        // Example: 300 ms without a begin call exceeds the 250 ms limit, so state resets. The call
        // returns before detect, and endFrame then takes the first snapshot for the new owner.
        if (screen != owner || current != menu || gap > 250_000_000L) {
            freshStarts++;
            reset();
            owner = screen;
            menu = current;
            return;
        }
        // Start flights for new changes, drop flights whose destination no longer holds
        // the flying stack, then advance the rest.
        detect(screen);
        dropStale(screen);
        tick();
    }

    /**
     * A flight is removed once its destination index is out of range, the slot is inactive, or the
     * slot no longer holds an equal stack (item, components and count), so the slot is not hidden
     * behind a stale flight.
     */
    private static void dropStale(AbstractContainerScreen<?> screen) {
        if (flights.isEmpty()) return;
        List<Slot> slots = screen.getMenu().slots;
        flights.removeIf(flight -> flight.destIndex < 0 || flight.destIndex >= slots.size()
                || !slots.get(flight.destIndex).isActive()
                || !same(slots.get(flight.destIndex).getItem(), flight.stack));
    }

    /**
     * Flights are drawn before the snapshot, and the snapshot records the contents shown in this
     * frame for the next begin to compare against.
     */
    public static void endFrame(GuiGraphicsExtractor gfx, AbstractContainerScreen<?> screen) {
        if (!enabled() || screen != owner || screen.getMenu() != menu) return;
        endCalls++;
        renderFlights(gfx);
        snapshot(screen);
    }

    public static boolean shouldHide(Slot slot) {
        if (!enabled() || slot == null) return false;
        for (Flight flight : flights) {
            if (flight.destIndex == slot.index) return true;
        }
        return false;
    }

    /**
     * Reads the module from the registry on every call, so turning the option off takes effect on
     * the next frame, and begin then also clears state.
     */
    private static boolean enabled() {
        var module = (CustomGuiModule) OverlayModuleRegistry.byId("custom_gui");
        return module != null && module.config().enabled && CustomGuiModule.smoothInventory(module.config());
    }

    /**
     * Sources are stacks that were in a slot and changed; destinations are non-empty stacks that
     * changed. A slot going from one item to another counts as both.
     */
    private static void detect(AbstractContainerScreen<?> screen) {
        if (previous == null) return;
        List<Snap> sources = new ArrayList<>();
        List<Snap> dests = new ArrayList<>();
        // On the creative screen only slots backed by the player inventory are compared.
        boolean creative = screen instanceof CreativeModeInventoryScreen;
        for (Slot slot : screen.getMenu().slots) {
            // Indices outside the previous snapshot belong to slots added since then and have
            // nothing to compare against.
            if (!slot.isActive() || slot.index < 0 || slot.index >= previous.length) continue;
            if (creative && !(slot.container instanceof Inventory)) continue;
            Snap was = previous[slot.index];
            if (was.slot != null && was.slot != slot) {
                // The slot at this index is a different object than in the last snapshot;
                // skip this frame's diff and cancel running flights.
                flights.clear();
                return;
            }
            ItemStack now = slot.getItem();
            if (same(was.stack, now)) continue;
            if (!was.stack.isEmpty()) sources.add(was);
            if (!now.isEmpty()) dests.add(new Snap(slot, slot.index, slot.x, slot.y, now.copy()));
        }
        if (!sources.isEmpty() || !dests.isEmpty()) {
            StringBuilder change = new StringBuilder();
            for (Snap src : sources) change.append("-").append(src.index).append(':').append(src.stack).append(' ');
            for (Snap dest : dests) change.append("+").append(dest.index).append(':').append(dest.stack).append(' ');
            lastChange = change.toString().trim();
        }
        // Too many changes at once, e.g. 4 vanished and 3 new stacks (7 entries), yields no
        // flights, but lastChange is still recorded above.
        if (sources.size() + dests.size() > 6) { crowdedSkips++; return; }
        boolean[] srcUsed = new boolean[sources.size()];
        boolean[] dstUsed = new boolean[dests.size()];
        int created = 0;
        // Greedy matching: each destination takes the first unused source at another index with
        // the same item, components and exact count, so a split or merged stack (count differs)
        // gets no flight.
        for (int d = 0; d < dests.size() && created < MAX_NEW_FLIGHTS; d++) {
            Snap dest = dests.get(d);
            int best = -1;
            for (int s = 0; s < sources.size(); s++) {
                if (srcUsed[s]) continue;
                Snap src = sources.get(s);
                if (src.index != dest.index
                    && ItemStack.isSameItemSameComponents(src.stack, dest.stack)
                    && src.stack.getCount() == dest.stack.getCount()) { best = s; break; }
            }
            if (best < 0) continue;
            // A destination that already has a running flight does not get a second one.
            boolean already = false;
            for (Flight flight : flights) {
                if (flight.destIndex == dest.index) { already = true; break; }
            }
            if (already) continue;
            srcUsed[best] = true; dstUsed[d] = true;
            Snap src = sources.get(best);
            // The flight carries the copied destination stack and moves from the source's
            // on-screen position to the destination's.
            flights.add(new Flight(dest.stack, src.x, src.y, dest.x, dest.y, dest.index));
            flightsStarted++;
            created++;
        }
    }

    private static void tick() {
        Iterator<Flight> it = flights.iterator();
        while (it.hasNext()) {
            Flight flight = it.next();
            flight.x.tickUnchecked(SPEED);
            flight.y.tickUnchecked(SPEED);
            // A flight ends only when both axes have settled.
            if (flight.x.isSettled() && flight.y.isSettled()) it.remove();
        }
    }

    private static void renderFlights(GuiGraphicsExtractor gfx) {
        Font font = Minecraft.getInstance().font;
        for (Flight flight : flights) {
            // Positions are rounded to whole GUI pixels before drawing, and the stack count and
            // decorations are drawn with the item.
            int x = Math.round(flight.x.get());
            int y = Math.round(flight.y.get());
            gfx.item(flight.stack, x, y);
            gfx.itemDecorations(font, flight.stack, x, y);
        }
    }

    private static void snapshot(AbstractContainerScreen<?> screen) {
        List<Slot> slots = screen.getMenu().slots;
        int maxIndex = -1;
        // The array is sized by the highest slot index, so an empty menu yields a zero-length
        // snapshot.
        for (Slot slot : slots) maxIndex = Math.max(maxIndex, slot.index);
        Snap[] next = new Snap[maxIndex + 1];
        for (int i = 0; i < next.length; i++) next[i] = Snap.EMPTY;
        // The slot reference is kept so the next frame can tell whether the same slot
        // still sits at this index.
        for (Slot slot : slots) {
            if (slot.index >= 0 && slot.index < next.length) {
                next[slot.index] = new Snap(slot, slot.index, slot.x, slot.y, slot.getItem().copy());
            }
        }
        previous = next;
        menu = screen.getMenu();
    }

    private static boolean same(ItemStack a, ItemStack b) {
        // Two empty stacks count as equal whatever their item; otherwise item, components and
        // count must all match.
        if (a.isEmpty() && b.isEmpty()) return true;
        return ItemStack.isSameItemSameComponents(a, b) && a.getCount() == b.getCount();
    }
}
