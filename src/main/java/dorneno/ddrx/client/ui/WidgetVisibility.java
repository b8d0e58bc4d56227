package dorneno.ddrx.client.ui;

import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Single seam for reading and writing widget visibility.
 */
public final class WidgetVisibility {
    private WidgetVisibility() {}

    public static boolean isVisible(AbstractWidget widget) {
        return widget.visible;
    }

    /**
     * All visibility writes go through this method.
     */
    public static void set(AbstractWidget widget, boolean visible) {
        widget.visible = visible;
    }
}
