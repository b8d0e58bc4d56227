/*
 * Routes mouse-wheel input on selection lists to SmoothListScroll. At the head of
 * AbstractScrollArea.mouseScrolled, a selection list and its vertical scroll amount go to
 * SmoothListScroll.onWheel. When onWheel reports the wheel as handled, vanilla scrolling is
 * cancelled with a true result. Other scroll areas, and a false answer, leave vanilla behavior
 * intact.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.components.AbstractScrollArea;
import net.minecraft.client.gui.components.AbstractSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.SmoothListScroll;

@Mixin(AbstractScrollArea.class)
public abstract class ListSmoothScrollMixin {
    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private void dorneno$smoothWheel(double mouseX, double mouseY, double scrollX, double scrollY,
            CallbackInfoReturnable<Boolean> cir) {
        if (SafeRuntime.isDisabled("mixin:ListSmoothScrollMixin")) {
            return;
        }
        try {
            // Only scrollY is forwarded, so horizontal wheel input never reaches onWheel. The cast
            // through Object is needed because the mixin class itself is not an
            // AbstractSelectionList.
            if ((Object) this instanceof AbstractSelectionList<?> list && SmoothListScroll.onWheel(list, scrollY)) {
                cir.setReturnValue(true);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ListSmoothScrollMixin", dorneno$error);
        }
    }
}
