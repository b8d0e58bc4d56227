package dorneno.ddrx.client.config;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * The backdrop the live module preview is drawn on, stored as a configuration value.
 */
public enum PreviewBackdrop {
    SCENE, LIGHT, DARK, CHECKER;

    public Component label() {
        return Component.translatable("dorneno.preview_backdrop." + name().toLowerCase(Locale.ROOT));
    }

    /** The backdrop {@code delta} steps away in display order, wrapping around. */
    public PreviewBackdrop cycle(int delta) {
        PreviewBackdrop[] v = values();
        // floorMod keeps negative deltas in range: SCENE cycled by -1 gives 3, CHECKER.
        return v[Math.floorMod(ordinal() + delta, v.length)];
    }

    /** Tolerates configs written before the field existed. */
    public static PreviewBackdrop orDefault(PreviewBackdrop value) {
        return value == null ? SCENE : value;
    }
}
