/*
 * Reads and writes a selection list's bounds, stored as edges x0, y0, x1, y1, through a mixin
 * accessor; width and height are edge differences, and the setters only move or stretch the list
 * vertically.
 */
package dorneno.ddrx.client.compat.legacy;

import net.minecraft.client.gui.components.AbstractSelectionList;

import dorneno.ddrx.client.mixin.accessor.SelectionListAccessor;

/** Rectangle getters and setters for an {@link AbstractSelectionList}, read through its mixin accessor. */
public final class LegacyLists {
    private LegacyLists() {}

    private static SelectionListAccessor of(AbstractSelectionList<?> list) {
        return (SelectionListAccessor) list;
    }

    public static int x(AbstractSelectionList<?> list) {
        return of(list).dorneno$x0();
    }

    public static int y(AbstractSelectionList<?> list) {
        return of(list).dorneno$y0();
    }

    public static int width(AbstractSelectionList<?> list) {
        return of(list).dorneno$x1() - of(list).dorneno$x0();
    }

    public static int height(AbstractSelectionList<?> list) {
        return of(list).dorneno$y1() - of(list).dorneno$y0();
    }

    public static void setY(AbstractSelectionList<?> list, int y) {
        // Height is read before y0 moves so the list keeps its size: top 10, bottom 50, then
        // setY(30) gives top 30, bottom 70.
        int height = height(list);
        of(list).dorneno$setY0(y);
        of(list).dorneno$setY1(y + height);
    }

    public static void setHeight(AbstractSelectionList<?> list, int height) {
        // The top edge stays fixed.
        of(list).dorneno$setY1(of(list).dorneno$y0() + height);
    }
}
