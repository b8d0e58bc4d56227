/*
 * Replaces the vanilla slider drawing with a rounded panel, a fill bar sized from the slider
 * position and a centred label fitted to the width, used whenever menu widgets are being restyled.
 * The hook runs at the head of the vanilla render method and cancels it only after its own drawing
 * finishes. When the kill switch is set, restyling is off, the widget is a GlassSlider or any step
 * throws, vanilla renders the slider as usual.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.FitText;
import dorneno.ddrx.client.ui.SliderFill;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.VanillaMenuStyle;
import dorneno.ddrx.client.ui.widget.GlassSlider;

@Mixin(AbstractSliderButton.class)
public abstract class AbstractSliderButtonMenuMixin {
    /**
     * Vanilla slider position, read here only to size the fill bar.
     */
    @Shadow
    protected double value;

    @Inject(method = "extractWidgetRenderState", at = @At("HEAD"), cancellable = true)
    private void dorneno$glassMenuSlider(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractSliderButtonMenuMixin")) return;
        try {
            if (!VanillaMenuStyle.shouldRestyleWidgets()) {
                return;
            }
            AbstractSliderButton self = (AbstractSliderButton) (Object) this;
            if (self instanceof GlassSlider) {
                return;
            }
            int x1 = self.getX();
            int y1 = self.getY();
            int x2 = x1 + self.getWidth();
            int y2 = y1 + self.getHeight();
            // Half the height but never below 3: a height of 20 gives 10, a height of 4 gives 3.
            int radius = Math.max(3, self.getHeight() / 2);
            int fill = !self.active ? 0x1AFFFFFF : UiChrome.widgetFill(self.isHoveredOrFocused());
            MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, fill, 0x30D2DEEA, 1);

            Font font = Minecraft.getInstance().font;
            // Clamped to 0..1 so an out-of-range value cannot push the fill past either edge.
            double v = Math.max(0.0D, Math.min(1.0D, this.value));
            // The fill track is inset 4 px on each side: with x1 = 0, width 108 and v = 0.5 this
            // gives 0 + 4 + round(100 * 0.5) = 54.
            int fillRight = x1 + 4 + (int) Math.round((x2 - x1 - 8) * v);
            // Values at or near full snap to the right edge, so a maxed slider fills completely
            // instead of stopping 4 px short.
            if (v >= 0.999D) {
                fillRight = x2;
            }
            SliderFill.draw(gfx, x1, y1, x2, y2, radius, fillRight, self.active);
            Component msg = DorneNoFonts.ui(self.getMessage());
            // The label is fitted between 6 px insets and centred on the float midpoint of the
            // bar.
            FitText.drawCentered(gfx, font, msg, x1 + 6, x2 - 6, (y1 + y2) / 2F, self.active ? 0xFFFFFFFF : 0x80C7CDD6, false);
            // This is reached only after all drawing succeeds, so an exception leaves the callback
            // uncancelled and vanilla still draws.
            ci.cancel();
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:AbstractSliderButtonMenuMixin", dorneno$error);
        }
    }
}
