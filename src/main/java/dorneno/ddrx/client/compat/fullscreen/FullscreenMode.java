package dorneno.ddrx.client.compat.fullscreen;

/**
 * Supported fullscreen modes exposed through the DorneNo toggle.
 * <ul>
 *   <li>{@link #OFF} — windowed.</li>
 *   <li>{@link #EXCLUSIVE} — exclusive fullscreen.</li>
 *   <li>{@link #BORDERLESS} — fills the monitor without a title bar or border.</li>
 * </ul>
 */
public enum FullscreenMode {
    OFF(0, "options.off"),
    EXCLUSIVE(1, "dorneno.fullscreen.exclusive"),
    BORDERLESS(2, "dorneno.fullscreen.borderless");

    private final int id;
    private final String translationKey;

    FullscreenMode(int id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public int id() { return id; }
    public String translationKey() { return translationKey; }

    public static FullscreenMode fromId(int id) {
        // Wraps any int into 0..2, negatives included: 4 gives 1 (EXCLUSIVE), -1 gives 2
        // (BORDERLESS).
        id = ((id % 3) + 3) % 3;
        return switch (id) {
            case 1 -> EXCLUSIVE;
            case 2 -> BORDERLESS;
            default -> OFF;
        };
    }

    /**
     * Null, blank or unknown names give the fallback; matching ignores case and surrounding
     * spaces.
     */
    public static FullscreenMode fromName(String name, FullscreenMode fallback) {
        if (name == null || name.isBlank()) return fallback;
        // toUpperCase without a locale depends on the default locale for non-ASCII letters.
        try { return FullscreenMode.valueOf(name.trim().toUpperCase()); }
        catch (IllegalArgumentException e) { return fallback; }
    }
}
