/*
 * Intercepts each sprite blit in the content drawing of world-list and server-list entries and
 * offers it to VanillaListStyle.drawRowSprite, keyed by the sprite's path. The vanilla blit still
 * runs when the mixin is disabled, when restyling is off, when the style declines the sprite, or
 * when it throws.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.VanillaListStyle;
import dorneno.ddrx.client.ui.VanillaMenuStyle;

@Mixin({
        WorldSelectionList.WorldListEntry.class,
        ServerSelectionList.OnlineServerEntry.class
})
public abstract class VanillaListEntrySpritesMixin {

    // require and expect are 0, so a missing blit target in either class does not fail mixin
    // application.
    @WrapOperation(
            method = "extractContent",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"),
            require = 0,
            expect = 0
    )
    private void dorneno$glassRowButtons(GuiGraphicsExtractor gfx, RenderPipeline pipeline,
                                        Identifier sprite, int x, int y, int width, int height,
                                        Operation<Void> original) {
        boolean drawn = false;
        if (!SafeRuntime.isDisabled("mixin:VanillaListEntrySpritesMixin")) {
            try {
                // Short-circuit evaluation means drawRowSprite is not called at all when restyling
                // is off.
                drawn = VanillaMenuStyle.shouldRestyleWidgets()
                        && VanillaListStyle.drawRowSprite(gfx, sprite.getPath(), x, y, width, height);
            } catch (Throwable dorneno$error) {
                SafeRuntime.report("mixin:VanillaListEntrySpritesMixin", dorneno$error);
            }
        }

        // If drawRowSprite throws after drawing part of the sprite, the vanilla sprite is still
        // drawn on top.
        if (!drawn) {
            original.call(gfx, pipeline, sprite, x, y, width, height);
        }
    }
}
