/*
 * Holds a static cache of float arrays keyed by widget kind and exact rectangle, stamped with
 * UiMotion.frameId. remember stores a copy of the values and occasionally prunes stale entries.
 * recall returns the values only if they were stored within the last three frames.
 */
package dorneno.ddrx.client.ui.animation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lets animated widgets recover their last values across a same-rect rebuild,
 * so motion resumes instead of restarting from its initial value. Values expire
 * after a few frames of non-use.
 */
public final class MotionMemory {

    private static final int MAX_AGE = 3;

    private record Entry(float[] values, int frame) {
    }

    private static final Map<String, Entry> ENTRIES = new HashMap<>();
    private static int lastPrune;

    private MotionMemory() {
    }

    /**
     * The key includes the exact corners, so a widget that moves or resizes recalls nothing.
     */
    private static String key(final String kind, final int x1, final int y1, final int x2, final int y2) {
        return kind + ":" + x1 + "," + y1 + "," + x2 + "," + y2;
    }

    public static void remember(final String kind, final int x1, final int y1, final int x2, final int y2, final float... values) {
        final int frame = UiMotion.frameId();
        // The varargs array is cloned before storing, so later changes to the caller's array do
        // not affect the stored entry.
        ENTRIES.put(key(kind, x1, y1, x2, y2), new Entry(values.clone(), frame));
        // Pruning runs when more than 120 frames have passed since the last prune or when more
        // than 512 entries exist. It drops every entry older than MAX_AGE frames.
        if (frame - lastPrune > 120 || ENTRIES.size() > 512) {
            lastPrune = frame;
            final Iterator<Entry> it = ENTRIES.values().iterator();
            while (it.hasNext()) {
                if (frame - it.next().frame() > MAX_AGE) {
                    it.remove();
                }
            }
        }
    }

    public static float[] recall(final String kind, final int x1, final int y1, final int x2, final int y2) {
        final Entry entry = ENTRIES.get(key(kind, x1, y1, x2, y2));
        // The age check is repeated here because pruning is infrequent, so stale entries can still
        // be in the map.
        if (entry == null || UiMotion.frameId() - entry.frame() > MAX_AGE) {
            return null;
        }
        return entry.values();
    }
}
