package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.render.GuiRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * The frosted-glass hooks of the GUI draw: its start, where the early backdrop is blurred and the submit
 * counter reset, and the menu blur split, where the late backdrop is blurred.
 */
@Mixin(GuiRenderer.class)
public abstract class GuiRendererFrostedMixin {
    /**
     * At HEAD, so the early backdrop is blurred and the counter reset before any GUI element is
     * submitted.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void dorneno$beforeGuiRender(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:GuiRendererFrostedMixin")) return;
        try {
            FrostedGpu.beforeGuiRender();
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GuiRendererFrostedMixin", dorneno$error);
        }
    }

    /**
     * Fires just before vanilla's menu blur. With require = 0, the late backdrop is not blurred if
     * that call is absent.
     */
    @Inject(method = "draw", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/GameRenderer;processBlurEffect()V"), require = 0)
    private void dorneno$atBlurSplit(CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:GuiRendererFrostedMixin")) return;
        try {
            FrostedGpu.atBlurSplit();
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GuiRendererFrostedMixin", dorneno$error);
        }
    }
}
