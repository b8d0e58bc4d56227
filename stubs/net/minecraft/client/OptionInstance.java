// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * Holds one option value with its caption, tooltip and value set, and builds its button.
 */
public class OptionInstance<T> {
    private final String caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String caption, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
            ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    /**
     * The option's widget: a button cycling through its values ("caption: value") that sets the option; an
     * option without a value list only shows its value.
     */
    public AbstractWidget createButton(Options options, int x, int y, int width) {
        Component label = Component.translatable(caption);
        List<T> choices = values instanceof Enum<T> list ? list.values() : List.of(value);
        return new CycleButton<>(x, y, width, 20, label, choices, value, v -> toString.toString(label, v), this::set);
    }

    public static <T> TooltipSupplier<T> noTooltip() {
        return value -> null;
    }

    public T get() {
        return value;
    }

    /**
     * Stores any non-null changed value unchecked, unlike the game, which validates it against the
     * value set.
     */
    public void set(T newValue) {
        if (newValue != null && !newValue.equals(value)) {
            value = newValue;
            onValueUpdate.accept(newValue);
        }
    }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }

    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    public interface ValueSet<T> {
    }

    public record Enum<T>(List<T> values, Codec<T> codec) implements ValueSet<T> {
    }
}
