/*
 * Replaces the scrollbar sprite blits in scroll areas with thin rounded fills while
 * VanillaMenuStyle says widgets should be restyled. When the kill switch is set or restyling is
 * off, the original blit runs unchanged. require = 0 lets the mixin apply even if the target call
 * is not found. If drawing the fill throws, the error is reported and the original blit is drawn
 * instead.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractScrollArea;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.VanillaMenuStyle;

@Mixin(AbstractScrollArea.class)
public abstract class ScrollAreaMenuMixin {
    @WrapOperation(
            method = "extractScrollbar",
            require = 0,
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"
            )
    )
    private void dorneno$glassScrollbar(
            GuiGraphicsExtractor gfx,
            RenderPipeline pipeline,
            Identifier sprite,
            int x,
            int y,
            int width,
            int height,
            Operation<Void> original
    ) {
        if (SafeRuntime.isDisabled("mixin:ScrollAreaMenuMixin") || !VanillaMenuStyle.shouldRestyleWidgets()) {
            original.call(gfx, pipeline, sprite, x, y, width, height);
            return;
        }
        try {
            // A sprite whose path contains "background" is drawn as the track; any other sprite is
            // drawn as the thumb.
            boolean track = sprite.getPath().contains("background");
            int w = track ? 2 : 4;
            // Both bars are centred in the sprite's width: the track is 2 px wide and inset 2 px
            // at top and bottom, and the thumb is 4 px wide at full height. For a 6 px wide thumb,
            // x1 = x + 1 and the corner radius is 4 / 2 = 2.
            int x1 = x + (width - w) / 2;
            // The track uses one of two fixed translucent colours depending on whether the light
            // palette is active; the thumb uses the palette's scrollThumb colour.
            int color = track
                    ? (UiPalette.light() ? 0x160A1428 : 0x18FFFFFF)
                    : UiPalette.scrollThumb();
            GlassPanel.fillRounded(gfx, x1, y + (track ? 2 : 0), x1 + w, y + height - (track ? 2 : 0), w / 2, color);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:ScrollAreaMenuMixin", dorneno$error);
            original.call(gfx, pipeline, sprite, x, y, width, height);
        }
    }
}
