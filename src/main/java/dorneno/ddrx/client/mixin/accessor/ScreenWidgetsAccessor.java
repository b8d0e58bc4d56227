package dorneno.ddrx.client.mixin.accessor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invokes a screen's protected {@code addRenderableWidget} / {@code removeWidget} calls from outside,
 * and its protected {@code extractPanorama}.
 */
@Mixin(Screen.class)
public interface ScreenWidgetsAccessor {
    /**
     * Registers the widget for both rendering and input, and returns it for chaining.
     */
    @Invoker("addRenderableWidget")
    <T extends GuiEventListener> T dorneno$addRenderableWidget(T widget);

    @Invoker("removeWidget")
    void dorneno$removeWidget(GuiEventListener widget);

    /**
     * Draws the menu panorama background for the given partial tick.
     */
    @Invoker("extractPanorama")
    void dorneno$extractPanorama(GuiGraphicsExtractor graphics, float partialTick);
}
