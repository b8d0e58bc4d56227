package dorneno.ddrx.client.config;

/**
 * Per-module overlay render intensity.
 */
public enum RenderStyle {
    PERFORMANCE("dorneno.style.performance"),
    NORMAL("dorneno.style.normal"),
    EPIC("dorneno.style.epic");

    private final String translationKey;

    RenderStyle(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    /** Every style is available. */
    public boolean isAvailable() {
        return true;
    }

    /** Whether this style applies animated effects. */
    public boolean hasMotion() {
        // Only PERFORMANCE is static; NORMAL and EPIC animate.
        return this != PERFORMANCE;
    }

    /** Null-safe motion check for a module's render style (treats null as {@link #PERFORMANCE}). */
    public static boolean hasMotion(RenderStyle style) {
        return style != null && style.hasMotion();
    }

    /** Steps to the next style, wrapping around. */
    public RenderStyle next() {
        RenderStyle[] values = values();
        // EPIC.next() wraps to PERFORMANCE, since (2+1)%3 = 0.
        return values[(ordinal() + 1) % values.length];
    }

    /** Steps to the previous style, wrapping around. */
    public RenderStyle previous() {
        RenderStyle[] values = values();
        // PERFORMANCE.previous() gives EPIC: (0+3-1)%3 = 2.
        return values[(ordinal() + values.length - 1) % values.length];
    }
}
