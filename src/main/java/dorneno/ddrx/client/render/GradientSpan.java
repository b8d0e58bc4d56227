/*
 * Lets a drawing callback see an enclosing rectangle, so gradients drawn inside map their position
 * across that span rather than their own bounds. run installs the span for the duration of draw
 * and restores the previous one in finally, so calls nest.
 */
package dorneno.ddrx.client.render;

/** Nested endpoint context for rectangular gradient effects drawn during overlay traversal. */
public final class GradientSpan {
    private static boolean active;
    private static int x1;
    private static int y1;
    private static int x2;
    private static int y2;

    private GradientSpan() {
    }

    public static void run(int x1, int y1, int x2, int y2, Runnable draw) {
        boolean was = active;
        int px1 = GradientSpan.x1;
        int py1 = GradientSpan.y1;
        int px2 = GradientSpan.x2;
        int py2 = GradientSpan.y2;
        active = x2 > x1 && y2 > y1;
        GradientSpan.x1 = x1;
        GradientSpan.y1 = y1;
        GradientSpan.x2 = x2;
        GradientSpan.y2 = y2;
        try {
            draw.run();
        } finally {
            active = was;
            GradientSpan.x1 = px1;
            GradientSpan.y1 = py1;
            GradientSpan.x2 = px2;
            GradientSpan.y2 = py2;
        }
    }

    public static float t(int coord, boolean horizontal, float local) {
        if (!active) {
            return local;
        }
        int a = horizontal ? x1 : y1;
        int b = horizontal ? x2 : y2;
        // Example: span 10..20 horizontally gives coord 10 → 0 and 19 → 1 (9 / 9); Math.max keeps
        // a one-unit span from dividing by zero.
        return Math.max(0.0f, Math.min(1.0f, (float) (coord - a) / Math.max(1, b - a - 1)));
    }
}
