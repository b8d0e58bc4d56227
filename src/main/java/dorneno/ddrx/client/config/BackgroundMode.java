package dorneno.ddrx.client.config;

public enum BackgroundMode {
    NONE,
    STYLE_DEFAULT,
    CUSTOM_COLOR,
    GRADIENT,
    /** Two-colour gradient drifting in a loop. */
    GRADIENT_ANIMATED;

    /** {@code true} for both the static and the animated gradient backgrounds. */
    public boolean isGradient() {
        // Callers that only need to know whether two colours are used should call this instead of
        // comparing against GRADIENT alone.
        return this == GRADIENT || this == GRADIENT_ANIMATED;
    }
}
