/*
 * Registers one widget on a screen by adding it to the screen's renderable, child and narratable
 * lists through a mixin accessor, then returns it unchanged.
 */
package dorneno.ddrx.client.compat.legacy;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

import dorneno.ddrx.client.mixin.accessor.ScreenWidgetsAccessor;

/** Registers a widget on a screen's renderable, child and narratable lists through its accessor. */
public final class LegacyScreens {
    private LegacyScreens() {}

    /**
     * The intersection bound lets the same widget go into each of the three differently typed
     * lists.
     */
    public static <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(ScreenWidgetsAccessor screen, T widget) {
        screen.dorneno$renderables().add(widget);
        screen.dorneno$children().add(widget);
        screen.dorneno$narratables().add(widget);
        return widget;
    }
}
