package dorneno.ddrx.client.module;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Vertical layout target for module settings rows.
 */
public interface SettingsRowHost {
    int rowX();
    int rowWidth();
    /**
     * Each call is expected to advance, so call it exactly once per row.
     */
    int nextRowY();
    <W extends AbstractWidget> W addRow(W widget);
    void label(Component text, int y);
    /**
     * A note takes up a row of its own.
     */
    default void note(Component text) { label(text, nextRowY()); }
    /** Adds a section heading (no-op by default). */
    default void section(Component title) {}
    /** Adds a divider (no-op by default). */
    default void divider() {}
    /** Adds one inline colour-picker row (no-op by default). */
    default void addColorRow(Component label, int initialColor, boolean includeAlpha,
                             IntConsumer onChange) {}
    /**
     * Default row and toggle sizes in GUI pixels.
     */
    default int widgetHeight() { return 20; }
    default int toggleWidth() { return 40; }
}
