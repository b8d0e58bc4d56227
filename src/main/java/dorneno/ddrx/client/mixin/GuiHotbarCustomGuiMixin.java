/*
 * Brackets the hotbar's render-state extraction with begin and end restyle calls on
 * CustomGuiSupport. Begin runs only when a hotbar style is available. End runs on every return
 * from the method, so the two calls are not strictly paired. Disabled hooks do nothing, and errors
 * are reported rather than thrown.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Hud.class)
public abstract class GuiHotbarCustomGuiMixin {
    @Inject(method = "extractItemHotbar", at = @At("HEAD"))
    private void dorneno$beginHotbarRestyle(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:GuiHotbarCustomGuiMixin")) {
            return;
        }
        try {
            // Without a hotbar style, the hotbar is drawn as vanilla and no restyle begins.
            if (CustomGuiSupport.hotbarStyleOrNull() != null) {
                CustomGuiSupport.beginHotbarRestyle();
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GuiHotbarCustomGuiMixin", dorneno$error);
        }
    }

    @Inject(method = "extractItemHotbar", at = @At("RETURN"))
    private void dorneno$endHotbarRestyle(GuiGraphicsExtractor gfx, DeltaTracker deltaTracker, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:GuiHotbarCustomGuiMixin")) {
            return;
        }
        try {
            // Called whether or not begin ran.
            CustomGuiSupport.endHotbarRestyle();
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GuiHotbarCustomGuiMixin", dorneno$error);
        }
    }
}
