/*
 * Adds a food-stats tooltip image to item stacks that have none of their own. After
 * ItemStack.getTooltipImage returns, the saturation module must be enabled and the stack's food
 * properties must give positive nutrition or saturation; the empty result is then replaced with a
 * FoodStatsTooltip carrying both values. Any error is reported to SafeRuntime under this mixin's
 * key and does not propagate.
 */
package dorneno.ddrx.client.mixin;

import java.util.Optional;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.module.impl.FoodStatsTooltip;
import dorneno.ddrx.client.module.impl.SaturationModule;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(ItemStack.class)
public abstract class ItemStackFoodTooltipMixin {
    @Inject(method = "getTooltipImage", at = @At("RETURN"), cancellable = true)
    private void dorneno$foodStats(CallbackInfoReturnable<Optional<TooltipComponent>> cir) {
        if (SafeRuntime.isDisabled("mixin:ItemStackFoodTooltipMixin")) {
            return;
        }
        try {
            // An existing tooltip image is never overwritten; only an empty Optional is replaced.
            if (cir.getReturnValue().isPresent() || !SaturationModule.enabled()) {
                return;
            }
            FoodProperties food = SaturationModule.foodOf((ItemStack) (Object) this);
            // Foods where both values are zero or below are skipped. For example, nutrition 0 with
            // saturation 0f shows nothing, while nutrition 0 with saturation 0.5f still gets the
            // tooltip.
            if (food == null || (food.nutrition() <= 0 && food.saturation() <= 0f)) {
                return;
            }
            cir.setReturnValue(Optional.of(new FoodStatsTooltip(food.nutrition(), food.saturation())));
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ItemStackFoodTooltipMixin", dorneno$error);
        }
    }
}
