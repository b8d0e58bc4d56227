/*
 * Gives the mod control over the vanilla debug overlay. The whole render-state pass is cancelled
 * when NewFeatures asks to defer it. Each extractLines call can also be shifted sideways by a
 * slide amount, the left column to the left and the right column to the right. The HEAD and RETURN
 * hooks on extractLines must pair up: the HEAD hook pushes a matrix only when it sets the slid
 * flag, and the RETURN hook pops only while that flag is set, then clears it.
 */
package dorneno.ddrx.client.mixin;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.features.NewFeatures;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(DebugScreenOverlay.class)
public abstract class DebugOverlayOrderMixin {
    /**
     * True between a HEAD hook that pushed a matrix and the RETURN hook that pops it.
     */
    @Unique
    private boolean dorneno$slid;

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private void dorneno$deferDebug(GuiGraphicsExtractor gfx, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:DebugOverlayOrderMixin")) {
            return;
        }
        try {
            if (NewFeatures.deferVanillaDebug()) {
                ci.cancel();
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:DebugOverlayOrderMixin", dorneno$error);
        }
    }

    @Inject(method = "extractLines", at = @At("HEAD"), require = 0, expect = 0)
    private void dorneno$slideLines(GuiGraphicsExtractor gfx, List<String> lines, boolean left, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:DebugOverlayOrderMixin")) {
            return;
        }
        try {
            float slide = NewFeatures.debugSlide();
            // Small values count as no slide, so 0.005 pushes nothing.
            this.dorneno$slid = slide > 0.01F;
            if (this.dorneno$slid) {
                gfx.pose().pushMatrix();
                // A slide of 20 draws the left column at x minus 20 and the right column at x plus
                // 20.
                gfx.pose().translate(left ? -slide : slide, 0.0F);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:DebugOverlayOrderMixin", dorneno$error);
        }
    }

    @Inject(method = "extractLines", at = @At("RETURN"), require = 0, expect = 0)
    private void dorneno$slideLinesEnd(GuiGraphicsExtractor gfx, List<String> lines, boolean left, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:DebugOverlayOrderMixin")) {
            return;
        }
        try {
            if (this.dorneno$slid) {
                gfx.pose().popMatrix();
                // Clearing means a later call whose HEAD hook was skipped cannot pop a matrix it
                // never pushed.
                this.dorneno$slid = false;
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:DebugOverlayOrderMixin", dorneno$error);
        }
    }
}
