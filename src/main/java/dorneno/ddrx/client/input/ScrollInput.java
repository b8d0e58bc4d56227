/*
 * Sums wheel deltas from any number of add calls into one static total, which consumeVertical
 * returns and then resets to zero.
 */
package dorneno.ddrx.client.input;

/** Accumulates mouse-wheel deltas until they are consumed. */
public final class ScrollInput {
    private static double accumulated;

    private ScrollInput() {
    }

    public static void add(double vertical) {
        accumulated += vertical;
    }

    public static double consumeVertical() {
        double value = accumulated;
        accumulated = 0.0;
        return value;
    }
}
