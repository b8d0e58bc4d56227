/*
 * Replaces the default sprite of every vanilla button with custom widget chrome while a custom GUI
 * style is active. The vanilla sprite is cancelled only after the chrome has been drawn. On any
 * exception the error is reported to SafeRuntime and vanilla drawing goes ahead.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(AbstractButton.class)
public abstract class AbstractButtonCustomGuiMixin {
    @Inject(method = "extractDefaultSprite", at = @At("HEAD"), cancellable = true)
    private void dorneno$glassDefaultButton(GuiGraphicsExtractor gfx, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractButtonCustomGuiMixin")) return;
        try {
            CustomGuiSupport.Style style = CustomGuiSupport.currentStyleOrNull();
            if (style == null) return;

            // The cast goes through Object because the mixin class is not declared as a subtype of
            // AbstractButton.
            AbstractButton self = (AbstractButton) (Object) this;
            VanillaGuiRenderer.drawWidgetChrome(gfx, self.getX(), self.getY(), self.getWidth(), self.getHeight(),
                    self.isHoveredOrFocused(), self.active, style);
            ci.cancel();
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractButtonCustomGuiMixin", error);
        }
    }
}
