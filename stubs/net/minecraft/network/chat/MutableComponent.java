// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.ClientLanguage;

public class MutableComponent implements Component {
    // Literal components have text; translatable ones have key (+ fallback, args).
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, fallback, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        return setStyle(style.applyFormat(formatting));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle) {
        Style own = style.applyTo(parentStyle);
        Optional<T> result = key == null
                ? (text.isEmpty() ? Optional.empty() : consumer.accept(own, text))
                : visitTranslation(consumer, own);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) {
            result = siblings.get(i).visit(consumer, own);
        }
        return result;
    }

    /** Formats the translated pattern: %s takes the next argument, %N$s argument N, %% a percent sign. */
    private <T> Optional<T> visitTranslation(StyledContentConsumer<T> consumer, Style own) {
        String pattern = ClientLanguage.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder plain = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int argIndex = -1;
            int end = i;
            if (c == '%' && i + 1 < pattern.length()) {
                char d = pattern.charAt(i + 1);
                if (d == '%') {
                    plain.append('%');
                    i += 2;
                    continue;
                } else if (d == 's') {
                    argIndex = next++;
                    end = i + 2;
                } else {
                    int j = i + 1;
                    while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                    if (j > i + 1 && pattern.startsWith("$s", j)) {
                        argIndex = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                        end = j + 2;
                    }
                }
            }
            // A % that is not followed by %, by s or by digits then $s stays as plain text here,
            // and so does a trailing %; Minecraft rejects such a pattern, for example one with %d,
            // and shows the whole pattern unformatted.
            if (argIndex < 0) {
                plain.append(c);
                i++;
                continue;
            }
            Optional<T> result = flush(consumer, own, plain);
            // An argument number past the end of args adds nothing here and formatting goes on;
            // Minecraft treats it as a format error and shows the raw pattern instead.
            if (result.isEmpty() && argIndex < args.length) {
                Object arg = args[argIndex];
                result = arg instanceof Component component
                        ? component.visit(consumer, own)
                        : consumer.accept(own, String.valueOf(arg));
            }
            if (result.isPresent()) return result;
            i = end;
        }
        return flush(consumer, own, plain);
    }

    private static <T> Optional<T> flush(StyledContentConsumer<T> consumer, Style style, StringBuilder plain) {
        if (plain.isEmpty()) return Optional.empty();
        String piece = plain.toString();
        plain.setLength(0);
        return consumer.accept(style, piece);
    }

    @Override
    public String toString() {
        return getString();
    }
}
