/*
 * Tooltip data record holding nutrition and saturation for FoodStatsClientTooltip.
 */
package dorneno.ddrx.client.module.impl;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record FoodStatsTooltip(int nutrition, float saturation) implements TooltipComponent {}
