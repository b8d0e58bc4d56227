/*
 * Each tab-sprite blit made while drawing a creative tab is intercepted. When the screen's
 * custom-GUI style is frosted, the tab's position, size, selection and row are handed to
 * VanillaGuiRenderer instead. The original blit runs when the kill switch is set, no style
 * applies, the style is not frosted or anything throws.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.safety.SafeRuntime;

/** Draws the CreativeModeInventoryScreen category tabs as glass when the screen's custom-GUI style
 * is frosted; otherwise the vanilla tab sprite is drawn. */
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenCustomGuiMixin {
    /**
     * The sprite identifier is the only input from which this wrap learns the tab's state.
     */
    @WrapOperation(
        method = "extractTabButton",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
    private void dorneno$glassCreativeTab(GuiGraphicsExtractor gfx, RenderPipeline pipeline, Identifier sprite, int x, int y,
                                         int width, int height, Operation<Void> original) {
        if (SafeRuntime.isDisabled("mixin:CreativeModeInventoryScreenCustomGuiMixin")) {
            original.call(gfx, pipeline, sprite, x, y, width, height);
            return;
        }
        try {
            CustomGuiSupport.Style style = CustomGuiSupport.forScreen((CreativeModeInventoryScreen) (Object) this);
            if (style != null && style.frosted()) {
                // Selected state and top or bottom row are inferred from the sprite path:
                // "selected" (but not "unselected") and "tab_top" substrings.
                String path = sprite.getPath();
                boolean selected = path.contains("selected") && !path.contains("unselected");
                // A path containing neither substring is treated as an unselected bottom-row tab.
                boolean topRow = path.contains("tab_top");
                VanillaGuiRenderer.drawCreativeTab(gfx, x, y, width, height, selected, topRow, style);
                // Returning without calling the original keeps the vanilla sprite from being drawn
                // under the glass tab.
                return;
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:CreativeModeInventoryScreenCustomGuiMixin", dorneno$error);
        }
        // Also reached after an exception, so a failed glass draw still ends with the vanilla tab
        // sprite.
        original.call(gfx, pipeline, sprite, x, y, width, height);
    }
}
