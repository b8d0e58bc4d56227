/*
 * Intercepts three GuiGraphicsExtractor calls at their head: the untinted blitSprite, the untinted
 * blit, and the colour argument of the text methods. For each sprite or texture draw, HudHeartTint
 * and CustomGuiSupport decide whether to cancel vanilla's draw and draw a replacement or tinted
 * copy instead, or to let vanilla draw. Replacements use the tinted overloads, which these hooks
 * do not match. CustomGuiSupport.isPassThrough makes both draw hooks step aside. All three hooks
 * report errors to SafeRuntime under one shared key.
 */
package dorneno.ddrx.client.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.HudHeartTint;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.safety.SafeRuntime;

/**
 * Custom GUI on vanilla's own sprite and texture draws: recolored hearts, the hotbar and slot-highlight
 * replacements, recipe-book chrome, tinted container sprites and textures, and light container labels.
 * Vanilla's untinted overloads are hooked; the tinted ones (with a color) are what the replacements call.
 */
@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsCustomGuiMixin {
    @Inject(method = "blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void dorneno$customGuiSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height,
                                         CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:GuiGraphicsCustomGuiMixin") || CustomGuiSupport.isPassThrough()) return;
        try {
            GuiGraphicsExtractor gfx = (GuiGraphicsExtractor) (Object) this;
            // Hearts are checked first. When HudHeartTint.consume returns true it has handled the
            // sprite, so a heart never reaches the decor or tint checks below.
            if (HudHeartTint.consume(gfx, sprite, x, y, width, height)) {
                ci.cancel();
            } else if (CustomGuiSupport.shouldSuppressDecorSprite(sprite)) {
                dorneno$drawReplacement(gfx, sprite, x, y, width, height);
                ci.cancel();
            } else {
                // A tint of 0 means this sprite has no tint, and vanilla draws it as usual. Any
                // other value redraws the sprite tinted and cancels vanilla's draw.
                int tint = CustomGuiSupport.spriteTint(sprite);
                if (tint != 0) {
                    VanillaGuiRenderer.blitSpriteTinted(gfx, sprite, x, y, width, height, tint);
                    ci.cancel();
                }
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GuiGraphicsCustomGuiMixin", dorneno$error);
        }
    }

    /** What stands in for a dropped sprite; sprites with no replacement (scrollers, overlays...) are just dropped. */
    private static void dorneno$drawReplacement(GuiGraphicsExtractor gfx, Identifier sprite, int x, int y, int width, int height) {
        String path = sprite.getPath();
        // Hotbar sprites use the hotbar style, which may be null, and return here. They are only
        // restyled this way while hotbar restyling is on, and they never fall through to the
        // general style.
        if (CustomGuiSupport.isRestylingHotbar() && CustomGuiSupport.isHotbarSprite(path)) {
            CustomGuiSupport.Style style = CustomGuiSupport.hotbarStyleOrNull();
            if (path.equals("hud/hotbar")) {
                VanillaGuiRenderer.drawHotbarBackground(gfx, x, y, width, height, style);
            } else if (path.equals("hud/hotbar_selection")) {
                VanillaGuiRenderer.drawHotbarSelection(gfx, x, y, width, height, style);
            } else {
                // Any other hotbar sprite is drawn as an offhand slot, and a path ending in "left"
                // picks the left-hand side.
                VanillaGuiRenderer.drawHotbarOffhand(gfx, x, y, width, height, path.endsWith("left"), style);
            }
            return;
        }
        CustomGuiSupport.Style style = CustomGuiSupport.currentStyleOrNull();
        // With no current style, nothing stands in for the sprite. The caller still cancels
        // vanilla's draw, so the sprite simply disappears.
        if (style == null) return;
        if (path.equals("container/slot_highlight_front")) {
            VanillaGuiRenderer.drawSlotHighlight(gfx, sprite, x, y, width, height, style);
        } else if (CustomGuiSupport.isRecipeBookSlotSprite(path)) {
            VanillaGuiRenderer.drawRecipeSlotChrome(gfx, x, y, width, height, style);
        } else if (CustomGuiSupport.isRecipeBookTabSprite(path)) {
            // The tab counts as selected when its sprite path ends in "selected".
            VanillaGuiRenderer.drawRecipeBookTab(gfx, x, y, width, height, path.endsWith("selected"), style);
        } else if (CustomGuiSupport.isRecipeBookFilterSprite(path)) {
            // Vanilla's filter sprites: filter_{enabled,disabled}[_highlighted], enabled while filtering.
            VanillaGuiRenderer.drawRecipeFilterButton(gfx, x, y, width, height, sprite,
                    path.contains("highlighted"), path.contains("enabled"), style);
        }
    }

    @Inject(method = "blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIIIII)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void dorneno$customGuiTexture(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                                          int width, int height, int uWidth, int vHeight, int textureWidth,
                                          int textureHeight, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:GuiGraphicsCustomGuiMixin") || CustomGuiSupport.isPassThrough()) return;
        try {
            GuiGraphicsExtractor gfx = (GuiGraphicsExtractor) (Object) this;
            // Redraws the part (du, dv, w, h) of this blit with a tint, through the tinted overload.
            CustomGuiSupport.RegionBlit tinted = (du, dv, w, h, tint) -> gfx.blit(pipeline, texture, x + du, y + dv,
                    u + (float) du * uWidth / width, v + (float) dv * vHeight / height, w, h,
                    w * uWidth / width, h * vHeight / height, textureWidth, textureHeight, tint);
            // The region callback maps a sub-rectangle into texture space, with integer division
            // for the sizes. For example, for a draw 176 wide covering 256 texture units, du=8 and
            // w=16 start at u+8*256/176 ≈ u+11.6 and span 16*256/176 = 23 units.
            // handleContainerBlit returns true when it drew the container itself. The recipe-book
            // checks run only when it did not.
            if (CustomGuiSupport.handleContainerBlit(gfx, x, y, width, height, tinted)) {
                ci.cancel();
            } else if (CustomGuiSupport.isRecipeBookPanelTexture(texture)) {
                CustomGuiSupport.Style style = CustomGuiSupport.currentStyleOrNull();
                // A style that replaces vanilla's background draws its own panel over the same
                // rectangle. Otherwise, a style that tints this texture redraws the whole blit in
                // the style's texture colour. With neither, vanilla draws the panel unchanged.
                if (style != null && style.replacesVanillaBackground()) {
                    VanillaGuiRenderer.drawRecipeBookBackground(gfx, style, x, y, x + width, y + height);
                    ci.cancel();
                } else if (style != null && CustomGuiSupport.tintsTexture(texture)) {
                    tinted.blit(0, 0, width, height, style.textureColor());
                    ci.cancel();
                }
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GuiGraphicsCustomGuiMixin", dorneno$error);
        }
    }

    /** Container labels in vanilla's dark grey turn light over a restyled container (ordinal 2: the color). */
    @ModifyVariable(method = "text*", at = @At("HEAD"), argsOnly = true, ordinal = 2, require = 0, expect = 0)
    private int dorneno$lightContainerLabel(int color) {
        if (SafeRuntime.isDisabled("mixin:GuiGraphicsCustomGuiMixin")) return color;
        try {
            // Every matched text draw's colour passes through remapLabelColor. When the mixin is
            // disabled or an error is thrown, the original colour is returned, so the text still
            // draws.
            return VanillaGuiRenderer.remapLabelColor(color);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:GuiGraphicsCustomGuiMixin", dorneno$error);
            return color;
        }
    }
}
