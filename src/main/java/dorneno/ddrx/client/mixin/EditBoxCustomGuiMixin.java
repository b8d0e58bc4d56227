/*
 * Draws a custom background behind text fields and hides the vanilla field sprite while restyling
 * is on. The order of the branches matters. With no custom style, a styled list-search box gets
 * its own chrome first. Failing that, a bordered visible field gets a panel. The style-driven
 * chrome is drawn only when a custom style exists. A separate wrap around the blitSprite call
 * decides whether the vanilla sprite is drawn. It draws the sprite whenever the mixin is disabled
 * or the check throws.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.VanillaListSearch;
import dorneno.ddrx.client.ui.VanillaMenuStyle;
import dorneno.ddrx.client.ui.WidgetVisibility;

@Mixin(EditBox.class)
public abstract class EditBoxCustomGuiMixin {
    /**
     * Bound to EditBox's own isBordered, so the mixin can test the border setting without a cast.
     */
    @Shadow
    public abstract boolean isBordered();

    @Inject(method = "extractWidgetRenderState", at = @At("HEAD"))
    private void dorneno$drawFieldChrome(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:EditBoxCustomGuiMixin")) {
            return;
        }
        try {
            var style = CustomGuiSupport.currentStyleOrNull();
            // List-search boxes are checked before the bordered case, so they get their own chrome
            // even when bordered.
            if (style == null && WidgetVisibility.isVisible((AbstractWidget) (Object) this)
                    && VanillaMenuStyle.shouldRestyleWidgets() && VanillaListSearch.isStyled((EditBox) (Object) this)) {
                VanillaListSearch.drawChrome(gfx, (EditBox) (Object) this);
                return;
            }
            if (style == null && WidgetVisibility.isVisible((AbstractWidget) (Object) this)
                    && this.isBordered() && VanillaMenuStyle.shouldRestyleWidgets()) {
                EditBox field = (EditBox) (Object) this;
                boolean focused = field.isFocused();
                // Hover or focus selects the brighter fill, and focus alone selects the outline
                // colour. Half the field height is passed as the sixth argument, for example 10
                // for a 20-pixel field.
                MenuChromeRenderer.panel(gfx, field.getX(), field.getY(), field.getX() + field.getWidth(),
                        field.getY() + field.getHeight(), field.getHeight() / 2,
                        UiChrome.widgetFill(field.isHovered() || focused),
                        focused ? -2139178753 : 819125994, 1);
                return;
            }
            // From here on a custom style is required; hidden widgets get no chrome.
            if (style == null || !WidgetVisibility.isVisible((AbstractWidget) (Object) this)) {
                return;
            }
            EditBox self = (EditBox) (Object) this;
            // The last argument is true for borderless fields, letting the renderer tell the two
            // kinds apart.
            VanillaGuiRenderer.drawFieldChrome(gfx, self.getX(), self.getY(), self.getWidth(), self.getHeight(), style, !this.isBordered());
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:EditBoxCustomGuiMixin", dorneno$error);
        }
    }

    @WrapOperation(method = "extractWidgetRenderState",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"),
            require = 0, expect = 0)
    private void dorneno$skipVanillaFieldSprite(GuiGraphicsExtractor gfx, RenderPipeline pipeline, Identifier sprite,
                                               int x, int y, int width, int height, Operation<Void> original) {
        // Starts false so the vanilla sprite still draws when the mixin is disabled.
        boolean restyle = false;
        if (!SafeRuntime.isDisabled("mixin:EditBoxCustomGuiMixin")) {
            try {
                restyle = CustomGuiSupport.isRestylingCurrentScreen() || VanillaMenuStyle.shouldRestyleWidgets();
            } catch (Throwable dorneno$error) {
                SafeRuntime.report("mixin:EditBoxCustomGuiMixin", dorneno$error);
                restyle = false;
            }
        }
        // Returning without calling the original operation is what hides the vanilla sprite.
        if (restyle) return;
        original.call(gfx, pipeline, sprite, x, y, width, height);
    }
}
