// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.gui.ClientTooltipComponentManager;

/** One block of an item tooltip: its size, and an optional image drawn below the text. */
public interface ClientTooltipComponent {
    /** The stand-in has no vanilla tooltip images (bundles, maps): only the ones mods registered factories for. */
    static ClientTooltipComponent create(TooltipComponent component) {
        ClientTooltipComponent client = ClientTooltipComponentManager.createClientTooltipComponent(component);
        if (client == null) {
            throw new IllegalArgumentException("Unknown TooltipComponent");
        }
        return client;
    }

    int getWidth(Font font);

    int getHeight(Font font);

    default void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
    }
}
