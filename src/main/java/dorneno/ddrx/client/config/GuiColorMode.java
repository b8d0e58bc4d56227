package dorneno.ddrx.client.config;

import net.minecraft.network.chat.Component;

/**
 * Base colour scheme the custom (inventory-style) DorneNo menu is built from. The value is
 * persisted in the config; {@link #CUSTOM} takes the user's own colours.
 */
public enum GuiColorMode {
    CLASSIC("dorneno.custom_gui.color.classic"),
    FROSTED("dorneno.custom_gui.color.frosted"),
    DARK("dorneno.custom_gui.color.dark"),
    CUSTOM("dorneno.custom_gui.color.custom");

    private final String translationKey;

    GuiColorMode(String translationKey) {
        this.translationKey = translationKey;
    }

    /**
     * Whether the canonical vanilla inventory path (grey panel, vanilla labels, vanilla hovers)
     * may stay in charge. Every scheme except {@link #FROSTED} keeps it.
     */
    public boolean keepsVanillaLook() {
        // Only FROSTED replaces the vanilla inventory look; a new scheme keeps it unless added
        // here.
        return this != FROSTED;
    }

    public String translationKey() {
        return translationKey;
    }

    public Component label() {
        return Component.translatable(translationKey);
    }

    public GuiColorMode next() {
        GuiColorMode[] values = values();
        // Wraps around, e.g. CUSTOM (ordinal 3) + 1 gives 4 % 4 = 0, CLASSIC.
        return values[(ordinal() + 1) % values.length];
    }

    public GuiColorMode previous() {
        GuiColorMode[] values = values();
        // Adding values.length first keeps it non-negative: CLASSIC gives (0 + 4 - 1) % 4 = 3,
        // CUSTOM.
        return values[(ordinal() + values.length - 1) % values.length];
    }

    public static GuiColorMode fromName(String name, GuiColorMode fallback) {
        if (name == null || name.isEmpty()) {
            return fallback;
        }
        try {
            // Matches the exact constant name and is case-sensitive; an unknown name gives the
            // fallback.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
