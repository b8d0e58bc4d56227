/*
 * Takes over the whole render of vanilla buttons while menu restyling is on. It draws a rounded
 * panel and a fitted, centered label, then cancels vanilla drawing. Sprite-icon and image buttons
 * are left to vanilla. Any error is reported and vanilla drawing continues.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.FitText;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.VanillaMenuStyle;

@Mixin(AbstractButton.class)
public abstract class AbstractButtonMenuMixin {
    @Inject(method = "extractWidgetRenderState", at = @At("HEAD"), cancellable = true)
    private void dorneno$glassMenuButton(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractButtonMenuMixin")) return;
        try {
            if (!VanillaMenuStyle.shouldRestyleWidgets()) return;
            AbstractButton self = (AbstractButton) (Object) this;
            if ((Object) self instanceof SpriteIconButton || (Object) self instanceof ImageButton) return;

            int x1 = self.getX();
            int y1 = self.getY();
            int x2 = x1 + self.getWidth();
            int y2 = y1 + self.getHeight();
            // The radius is half the height with a floor of 3, so a 20-high button gets 10 and
            // fully rounded ends, and a 4-high one gets 3.
            int radius = Math.max(3, self.getHeight() / 2);
            // Inactive buttons get a fixed faint fill and border, and active ones get a fill that
            // depends on hover or focus.
            int fill = !self.active ? 0x1AFFFFFF : UiChrome.widgetFill(self.isHoveredOrFocused());
            int border = !self.active ? 0x1FFFFFFF : 0x30D2DEEA;
            MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, fill, border, 1);

            Font font = Minecraft.getInstance().font;
            Component label = DorneNoFonts.ui(self.getMessage());
            int textColor = self.active ? 0xFFFFFFFF : 0x80C7CDD6;
            // The label fits between 5-pixel insets and is centered on the vertical midpoint: y1 =
            // 40 and y2 = 60 give 50.
            FitText.drawCentered(gfx, font, label, x1 + 5, x2 - 5, (y1 + y2) / 2f, textColor, true);
            ci.cancel();
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractButtonMenuMixin", error);
        }
    }
}
