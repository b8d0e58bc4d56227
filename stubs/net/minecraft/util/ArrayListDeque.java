// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.util;

import java.util.ArrayList;

/** A list with deque-style ends (addLast/removeFirst come from ArrayList). */
public class ArrayListDeque<T> extends ArrayList<T> {
    /**
     * removeFirst shifts every element here, unlike vanilla's ring buffer.
     */
    public ArrayListDeque() {
    }

    public ArrayListDeque(int capacity) {
        super(capacity);
    }
}
