/*
 * Before each toast instance is drawn, records the toast's on-screen top-left corner when the
 * toast implements ClickableToast. The position comes from the toast's own xPos and yPos methods,
 * fed with the instance's slide progress and slot index. It is stored on the toast through
 * dorneno$setScreenOrigin. Errors are reported, and drawing goes on unchanged.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.toast.ClickableToast;

@Mixin(targets = "net.minecraft.client.gui.components.toasts.ToastManager$ToastInstance")
public abstract class ToastInstanceOriginMixin {

    /**
     * Shadowed ToastInstance state: the wrapped toast, its first slot index and its visible slide
     * portion.
     */
    @Shadow @Final private Toast toast;
    @Shadow private int firstSlotIndex;
    @Shadow private float visiblePortion;

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void dorneno$captureToastOrigin(GuiGraphicsExtractor graphics, int index,
                                           CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:ToastInstanceOriginMixin")) {
            return;
        }

        try {
            if (!(toast instanceof ClickableToast clickable)) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.getWindow() == null) {
                return;
            }
            int screenW = mc.getWindow().getGuiScaledWidth();
            // x depends on the slide progress, so the stored origin follows the toast as it slides
            // in and out; it is rounded to whole GUI pixels.
            int x = Math.round(toast.xPos(screenW, visiblePortion));
            int y = Math.round(toast.yPos(firstSlotIndex));
            clickable.dorneno$setScreenOrigin(x, y);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ToastInstanceOriginMixin", dorneno$error);
        }
    }
}
