// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.FormattedCharSequence;

/** Chat text: own content (literal or translation key) plus a style and sibling components. */
public interface Component {
    static MutableComponent empty() {
        return new MutableComponent("", null, null, null);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    /** Walks the text as (style, text) pieces; a non-empty result stops the walk and is returned. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle);

    /** Plain text with translation keys resolved through the current language. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    default FormattedCharSequence getVisualOrderText() {
        // Characters come in logical order; the game reorders right-to-left text bidirectionally.
        return sink -> {
            int[] index = {0};
            return visit((style, text) -> {
                for (int i = 0; i < text.length(); ) {
                    int cp = text.codePointAt(i);
                    if (!sink.accept(index[0]++, style, cp)) {
                        return Optional.of(Boolean.FALSE);
                    }
                    i += Character.charCount(cp);
                }
                return Optional.empty();
            }, Style.EMPTY).isEmpty();
        };
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
