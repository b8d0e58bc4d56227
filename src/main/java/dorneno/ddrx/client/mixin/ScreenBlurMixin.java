/*
 * Wraps each blurBeforeThisStratum call in a screen's blurred-background method so a second blur
 * in the same frame does not crash. A successful call marks the ScreenBlurSlot as consumed and
 * records that a backdrop blur was requested.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;

@Mixin(Screen.class)
public abstract class ScreenBlurMixin {

    @WrapOperation(
            method = "extractBlurredBackground",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blurBeforeThisStratum()V"
            )
    )
    private void dorneno$safeMenuBlur(GuiGraphicsExtractor gfx, Operation<Void> original) {
        try {
            original.call(gfx);
            ScreenBlurSlot.markConsumed();
            ScreenBlurSlot.markBackdropBlurRequested();
        } catch (IllegalStateException e) {
            // Only the IllegalStateException with exactly this message is swallowed, and it marks
            // the slot consumed without requesting a backdrop blur; any other exception is
            // rethrown.
            if (!"Can only blur once per frame".equals(e.getMessage())) throw e;
            ScreenBlurSlot.markConsumed();
        }
    }
}
