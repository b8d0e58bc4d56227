/*
 * Draws the food-stats tooltip by passing the nutrition and saturation values, copied from
 * FoodStatsTooltip when it is built, to SaturationModule's static methods for width, height and
 * drawing; of the drawing arguments, only x and y are used.
 */
package dorneno.ddrx.client.module.impl;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

public final class FoodStatsClientTooltip implements ClientTooltipComponent {
    private final int nutrition;
    private final float saturation;

    public FoodStatsClientTooltip(FoodStatsTooltip data) {
        this.nutrition = data.nutrition();
        this.saturation = data.saturation();
    }

    @Override public int getWidth(Font font) { return SaturationModule.tooltipWidth(nutrition, saturation); }

    @Override public int getHeight(Font font) { return SaturationModule.tooltipHeight(nutrition, saturation); }

    @Override public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        SaturationModule.drawTooltip(graphics, x, y, nutrition, saturation);
    }
}
