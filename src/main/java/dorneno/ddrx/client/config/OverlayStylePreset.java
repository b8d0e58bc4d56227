package dorneno.ddrx.client.config;

/**
 * Global overlay render intensity. Non-CUSTOM values stamp every HUD module at once.
 * {@link #CUSTOM} is used when modules diverge.
 */
public enum OverlayStylePreset {
    /** Per-module mix — no global stamp. */
    CUSTOM(null),
    /**
     * Non-CUSTOM constants map one-to-one onto RenderStyle, so their translation keys are reused.
     */
    PERFORMANCE(RenderStyle.PERFORMANCE),
    NORMAL(RenderStyle.NORMAL),
    EPIC(RenderStyle.EPIC);

    private final RenderStyle style;

    OverlayStylePreset(RenderStyle style) {
        this.style = style;
    }

    /** @return bulk-stamp style, or {@code null} for {@link #CUSTOM} (no global overwrite). */
    public RenderStyle styleOrNull() {
        return style;
    }

    public String translationKey() {
        return switch (this) {
            case CUSTOM -> "dorneno.settings.overlay_preset.custom";
            case PERFORMANCE -> RenderStyle.PERFORMANCE.translationKey();
            case NORMAL -> RenderStyle.NORMAL.translationKey();
            case EPIC -> RenderStyle.EPIC.translationKey();
        };
    }

    public OverlayStylePreset next() {
        OverlayStylePreset[] values = values();
        // Cycles through declaration order, so CUSTOM is included: EPIC.next() gives CUSTOM.
        return values[(ordinal() + 1) % values.length];
    }

    public OverlayStylePreset previous() {
        OverlayStylePreset[] values = values();
        // Adding values.length keeps the index non-negative: CUSTOM (0) gives (0+4-1)%4 = 3, EPIC.
        return values[(ordinal() + values.length - 1) % values.length];
    }
}
