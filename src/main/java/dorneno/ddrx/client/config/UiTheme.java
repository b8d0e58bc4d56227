package dorneno.ddrx.client.config;

import net.minecraft.network.chat.Component;

/**
 * The overlay palettes plus a user-defined one.
 *
 * <ul>
 *   <li>{@link #CLEAR} – light "glass": a near-translucent frosted panel.</li>
 *   <li>{@link #LIGHT} – light panel.</li>
 *   <li>{@link #DARK} – darkened panel.</li>
 *   <li>{@link #CUSTOM} – colours derived from
 *       {@link DorneNoConfig#uiThemeCustomColor}.</li>
 * </ul>
 */
public enum UiTheme {
    CLEAR("dorneno.theme.clear"),
    LIGHT("dorneno.theme.light"),
    DARK("dorneno.theme.dark"),
    CUSTOM("dorneno.theme.custom");

    private final String key;

    UiTheme(String key) {
        this.key = key;
    }

    public Component label() {
        return Component.translatable(key);
    }

    public UiTheme cycle(int delta) {
        UiTheme[] values = values();
        return values[Math.floorMod(ordinal() + delta, values.length)];
    }

    /**
     * The theme selector a module offers. {@link #CUSTOM} belongs only to the
     * global interface setting, so a module steps through the three styles and
     * wraps around.
     */
    public UiTheme cycleModule(int delta) {
        // CUSTOM is not an option here, so it steps from CLEAR as if it were index 0.
        UiTheme[] options = {CLEAR, LIGHT, DARK};
        int index = 0;
        for (int i = 0; i < options.length; i++) {
            if (options[i] == this) {
                index = i;
            }
        }
        return options[Math.floorMod(index + delta, options.length)];
    }

    /** Tolerates configs written before the field existed. */
    public static UiTheme orDefault(UiTheme theme) {
        return theme == null ? CLEAR : theme;
    }
}
