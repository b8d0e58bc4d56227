// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** A button that steps through a list of values; the message is "caption: value". */
public class CycleButton<T> extends AbstractButton {
    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> toString;
    private final Consumer<T> onValueChange;
    private int index;

    public CycleButton(int x, int y, int width, int height, Component caption, List<T> values, T initial,
                       Function<T, Component> toString) {
        this(x, y, width, height, caption, values, initial, toString, value -> { });
    }

    /** Tells onValueChange each value a press steps to. */
    public CycleButton(int x, int y, int width, int height, Component caption, List<T> values, T initial,
                       Function<T, Component> toString, Consumer<T> onValueChange) {
        super(x, y, width, height, caption);
        this.onValueChange = onValueChange;
        this.caption = caption;
        this.values = values;
        this.toString = toString;
        this.index = Math.max(0, values.indexOf(initial));
        updateMessage();
    }

    public T getValue() {
        return values.get(index);
    }

    /**
     * Always steps forward; the game's button steps back when Shift is held.
     */
    @Override
    public void onPress() {
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.accept(getValue());
    }

    private void updateMessage() {
        setMessage(Component.literal(caption.getString() + ": " + toString.apply(getValue()).getString()));
    }
}
