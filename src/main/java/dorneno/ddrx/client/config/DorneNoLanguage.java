package dorneno.ddrx.client.config;

import net.minecraft.network.chat.Component;

/**
 * The languages DorneNo's own texts can be pinned to. {@link #AUTO} follows Minecraft's language;
 * the others name the bundled table {@code /assets/dorneno/lang/<code>.json}. Each label is shown in
 * its own language.
 */
public enum DorneNoLanguage {
    AUTO("auto", "Auto"),
    ENGLISH("en_us", "English"),
    GERMAN("de_de", "Deutsch");

    /**
     * Codes must be distinct; fromCode returns the first match.
     */
    private final String code;
    private final String label;

    DorneNoLanguage(String code, String label) {
        this.code = code;
        this.label = label;
    }

    /** The language stored under {@code code}; null or an unknown code means {@link #AUTO}. */
    public static DorneNoLanguage fromCode(String code) {
        for (DorneNoLanguage language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return AUTO;
    }

    public String code() {
        return code;
    }

    public Component label() {
        return Component.literal(label);
    }

    public DorneNoLanguage next() {
        // Wraps around: GERMAN.next() is AUTO.
        return values()[(ordinal() + 1) % values().length];
    }

    public DorneNoLanguage previous() {
        // Adding the length first keeps the index non-negative: AUTO.previous() is (0 + 3 - 1) % 3
        // = 2, which is GERMAN.
        return values()[(ordinal() + values().length - 1) % values().length];
    }
}
