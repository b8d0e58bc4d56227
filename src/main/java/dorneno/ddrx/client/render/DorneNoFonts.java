package dorneno.ddrx.client.render;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Text styles used by DorneNo. None of them overrides the font, so all text
 * renders in Minecraft's default font; headers and the logo only add bold.
 *
 * <p>Text shown by the UI routes through {@link #ui} / {@link #uiHeader} /
 * {@link #logo}, so this class is the single place the styling is decided.
 */
public final class DorneNoFonts {
    /**
     * Holds only static style helpers and is never instantiated.
     */
    private DorneNoFonts() {
    }

    /** Style for module text: plain vanilla text. */
    public static Style moduleTextStyle() {
        return Style.EMPTY;
    }

    /** Style for UI body text: plain vanilla text, no font override. */
    public static Style uiStyle() {
        return Style.EMPTY;
    }

    /** Bold variant of {@link #uiStyle} for headers and emphasized labels. */
    public static Style uiHeaderStyle() {
        return Style.EMPTY.withBold(true);
    }

    /** Style for the DorneNo banner. */
    public static Style logoStyle() {
        return Style.EMPTY.withBold(true);
    }

    /** Runtime-supplied text (module names, hotkeys), copied as plain vanilla text. */
    public static MutableComponent ui(Component component) {
        // Copies the component so later styling never changes the caller's instance.
        return component.copy();
    }

    /** Headers and emphasized labels. */
    public static MutableComponent uiHeader(Component component) {
        return component.copy().withStyle(uiHeaderStyle());
    }

    /**
     * Logo text is the given component copied and made bold, like headers.
     */
    public static MutableComponent logo(Component component) {
        return component.copy().withStyle(logoStyle());
    }
}
