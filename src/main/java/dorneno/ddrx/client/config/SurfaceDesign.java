package dorneno.ddrx.client.config;

import net.minecraft.network.chat.Component;

/**
 * Shared surface shape for panels, cards, and related surfaces.
 */
public enum SurfaceDesign {
    ROUNDED_PIXELS("Rounded pixels"),
    CLASSIC("Classic"),
    CLASSIC_HIGHLIGHT("Classic with outline");

    private final String title;

    SurfaceDesign(String title) {
        this.title = title;
    }

    public Component label() {
        return Component.literal(title);
    }

    public SurfaceDesign cycle(int delta) {
        // floorMod keeps negative deltas in range: ROUNDED_PIXELS.cycle(-1) gives floorMod(-1,3) =
        // 2, CLASSIC_HIGHLIGHT.
        return values()[Math.floorMod(ordinal() + delta, values().length)];
    }

    /** Null-safe accessor; falls back to {@link #CLASSIC} when no design is stored. */
    public static SurfaceDesign orDefault(SurfaceDesign design) {
        // Null means no design is stored.
        return design == null ? CLASSIC : design;
    }
}
