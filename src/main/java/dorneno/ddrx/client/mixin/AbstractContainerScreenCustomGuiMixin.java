/*
 * Hooks a container screen's slot pass in three places. Before the slots, it draws styled slot
 * frames and starts a SmoothInventoryAnimator frame. After them, it ends that frame, and for each
 * slot it skips drawing slots the animator reports as hidden. All three hooks share one
 * SafeRuntime feature key, so disabling it turns off the whole set.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.SmoothInventoryAnimator;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenCustomGuiMixin {
    @Inject(method = "extractSlots", at = @At("HEAD"))
    private void dorneno$drawSlotFrames(GuiGraphicsExtractor gfx, int mouseX, int mouseY, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractContainerScreenCustomGuiMixin")) return;
        try {
            AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
            CustomGuiSupport.Style style = CustomGuiSupport.forScreen(screen);
            if (style != null) {
                VanillaGuiRenderer.drawSlotFrames(gfx, screen, style);
            }
            // begin runs even when no custom style applies, so it sets up the animator for the
            // per-slot shouldHide checks and the closing endFrame on every screen.
            SmoothInventoryAnimator.begin(screen);
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractContainerScreenCustomGuiMixin", error);
        }
    }

    @Inject(method = "extractSlots", at = @At("RETURN"))
    private void dorneno$smoothSlotItems(GuiGraphicsExtractor gfx, int mouseX, int mouseY, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractContainerScreenCustomGuiMixin")) return;
        try {
            // This closes the frame started at HEAD and receives gfx after the vanilla slots have
            // been drawn.
            SmoothInventoryAnimator.endFrame(gfx, (AbstractContainerScreen<?>) (Object) this);
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractContainerScreenCustomGuiMixin", error);
        }
    }

    /** Skips drawing a slot that SmoothInventoryAnimator reports as hidden.
     * {@code require = 0} keeps this injection optional. */
    @Inject(method = "extractSlot", at = @At("HEAD"), cancellable = true, require = 0)
    private void dorneno$hideFlyingSlotItem(GuiGraphicsExtractor gfx, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractContainerScreenCustomGuiMixin")) return;
        try {
            // Cancelling skips vanilla's draw of this one slot only.
            if (SmoothInventoryAnimator.shouldHide(slot)) ci.cancel();
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractContainerScreenCustomGuiMixin", error);
        }
    }
}
