package dorneno.ddrx.client.ui;

import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

import dorneno.ddrx.client.config.ModuleConfig;

/** Correct dark-label text on the active translucent shell while opaque vanilla chrome remains bright. */
public final class ThemedText {

    /**
     * Counters, not flags, so begin/end and suspend/resume scopes can nest.
     */
    private static int active;
    private static int suspended;
    /**
     * Incremented only by module, which always decrements in finally.
     */
    private static int forcedLight; // module-owned light scope for shared draw helpers

    private ThemedText() {
    }

    public static void begin() {
        active++;
    }

    public static void end() {
        // Unmatched end calls are ignored rather than going negative.
        if (active > 0) active--;
    }

    public static void suspend() {
        suspended++;
    }

    public static void resume() {
        if (suspended > 0) suspended--;
    }

    /** Runs {@code body} with text theming suspended. */
    public static void untouched(Runnable body) {
        suspend();
        try {
            body.run();
        } finally {
            resume();
        }
    }

    public static boolean applies() {
        // A module light scope overrides suspension and the global palette.
        return forcedLight > 0 || (active > 0 && suspended == 0 && UiPalette.light());
    }

    /** Returns visible RGB from the DorneNo-owned glass surface under a {@link #begin}/{@link #end} pair. */
    public static int color(int argb) {
        // Module scope uses the light mapping even when the global palette is dark.
        if (forcedLight > 0) return UiPalette.adaptTextForLight(argb); // module light theme, not a surface
        return applies() ? UiPalette.adaptText(argb) : argb;
    }

    /**
     * Inside a module light scope, maps the inline colors of a styled {@link FormattedCharSequence} for
     * light text; characters without a color pass through unchanged. Outside the scope, or for null,
     * the sequence is returned as is.
     */
    public static FormattedCharSequence styled(FormattedCharSequence text) {
        if (forcedLight <= 0 || text == null) return text;
        return sink -> text.accept((index, style, codePoint) -> {
            TextColor color = style.getColor();
            if (color == null) return sink.accept(index, style, codePoint);
            // Alpha is forced opaque for the mapping, then stripped, since TextColor holds RGB
            // only.
            int mapped = UiPalette.adaptTextForLight(0xFF000000 | color.getValue()) & 0xFFFFFF;
            return sink.accept(index, style.withColor(mapped), codePoint);
        });
    }

    /**
     * Per-module light scope: a module whose background is set to light on its own runs its DorneNo text
     * dark even while the global UI theme is dark.
     */
    public static void module(ModuleConfig cfg, Runnable body) {
        if (!UiPalette.isLightModule(cfg)) {
            body.run();
            return;
        }
        forcedLight++;
        try {
            body.run();
        } finally {
            forcedLight--;
        }
    }

    /** Keeps a requested drop shadow only where themed text doesn't apply. */
    public static boolean shadow(boolean shadow) {
        // Dark themed text on light glass drops its shadow.
        return shadow && !applies();
    }

}
