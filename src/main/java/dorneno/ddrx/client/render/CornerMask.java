package dorneno.ddrx.client.render;

/**
 * Rounded-corner flags. A corner that sits exactly in a corner of the screen stays square;
 * all others are rounded.
 */
public record CornerMask(boolean topLeft, boolean topRight,
                         boolean bottomLeft, boolean bottomRight) {
    public static final CornerMask ALL = new CornerMask(true, true, true, true);

    /** Derives the rounded corners from an element's screen-local rectangle. */
    public static CornerMask forScreenPosition(int x1, int y1, int x2, int y2,
                                               int screenW, int screenH) {
        // A corner is square only when both its edges touch the screen edge; for example, an
        // element at x1 0 and y1 0 gets a square top-left.
        return new CornerMask(x1 > 0 || y1 > 0, x2 < screenW || y1 > 0,
            x1 > 0 || y2 < screenH, x2 < screenW || y2 < screenH);
    }

    /**
     * A corner stays rounded only when both masks round it.
     */
    public CornerMask and(CornerMask other) {
        return new CornerMask(topLeft && other.topLeft, topRight && other.topRight,
            bottomLeft && other.bottomLeft, bottomRight && other.bottomRight);
    }

    /** Clears the top corners. */
    public CornerMask withTopFlat() {
        return new CornerMask(false, false, bottomLeft, bottomRight);
    }

    /** Clears the bottom corners. */
    public CornerMask withBottomFlat() {
        return new CornerMask(topLeft, topRight, false, false);
    }

    public CornerMask withLeftFlat() {
        return new CornerMask(false, topRight, false, bottomRight);
    }

    public CornerMask withRightFlat() {
        return new CornerMask(topLeft, false, bottomLeft, false);
    }
}
