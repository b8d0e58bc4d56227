// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable text style; null fields are inherited from the parent style. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);

    private final TextColor color;
    private final Integer shadowColor;
    private final Boolean bold;
    private final Boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final String insertion;
    private final FontDescription font;

    private Style(TextColor color, Integer shadowColor, Boolean bold, Boolean underlined, ClickEvent clickEvent,
                  HoverEvent hoverEvent, String insertion, FontDescription font) {
        this.color = color;
        this.shadowColor = shadowColor;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    public TextColor getColor() {
        return color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public String getInsertion() {
        return insertion;
    }

    public Style withColor(TextColor color) {
        return new Style(color, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withColor(ChatFormatting formatting) {
        // A null or non-colour formatting keeps the current colour here; Minecraft's
        // withColor(ChatFormatting) sets the colour to null in that case.
        return formatting != null && formatting.isColor() ? withColor(formatting.getColor()) : this;
    }

    public Style withShadowColor(int argb) {
        return new Style(color, argb, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    /** Colour codes set the colour, BOLD sets bold. */
    public Style applyFormat(ChatFormatting formatting) {
        if (formatting == ChatFormatting.BOLD) {
            return withBold(true);
        }
        return withColor(formatting);
    }

    /** This style with its unset fields taken from parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(
                color != null ? color : parent.color,
                shadowColor != null ? shadowColor : parent.shadowColor,
                bold != null ? bold : parent.bold,
                underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion,
                font != null ? font : parent.font);
    }
}
