/*
 * Applies width, height, x and y through the widget's own setters; the arguments take size first,
 * then position.
 */
package dorneno.ddrx.client.compat.legacy;

import net.minecraft.client.gui.components.AbstractWidget;

/** Sets a widget's whole rectangle in one call. */
public final class LegacyWidgets {
    private LegacyWidgets() {}

    public static void setRectangle(AbstractWidget widget, int width, int height, int x, int y) {
        widget.m_93674_(width);
        widget.setHeight(height);
        widget.m_252865_(x);
        widget.m_253211_(y);
    }
}
