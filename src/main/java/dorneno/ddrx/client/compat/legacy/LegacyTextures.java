/*
 * Wraps GuiGraphics texture draws for the 1.21.1 renderer so callers can pass an ARGB color with
 * each draw. The tinted methods flush queued GUI draws, copy the current shader color, set the
 * shader color from the ARGB int, draw, then flush again and restore the saved color in a finally
 * block, so the tint does not carry over into later draws even when the draw throws. blit first
 * offers mask textures to MaskFills and uses the scaled vanilla blit only when MaskFills declines.
 * effect passes alpha straight to the sprite blit and leaves the shader color alone.
 */
package dorneno.ddrx.client.compat.legacy;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

import dorneno.ddrx.client.render.MaskFills;

/**
 * 1.21.1 back-end: texture helpers that flush the render state, save and restore the
 * shader color around each draw, and route mask textures through {@link MaskFills}.
 */
public final class LegacyTextures {

    private LegacyTextures() {
    }

    public static void blit(GuiGraphics g, ResourceLocation texture, int x, int y, float u, float v,
                            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blit(g, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    public static void blit(GuiGraphics g, ResourceLocation texture, int x, int y, float u, float v,
                            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight,
                            int color) {
        // A non-positive size draws nothing, and a zero region size would make the scale step
        // below infinite, so these cases return early.
        if (width <= 0 || height <= 0 || regionWidth <= 0 || regionHeight <= 0) {
            return;
        }
        // A false return from MaskFills.draw means it did not draw, so the vanilla path below
        // still runs.
        if (MaskFills.handles(texture)
                && MaskFills.draw(g, texture, x, y, u, v, width, height, regionWidth, regionHeight, color)) {
            return;
        }
        g.flush();
        // The color is copied so that the finally block restores the values from before this call.
        float[] previous = RenderSystem.getShaderColor().clone();
        g.pose().pushPose();
        try {
            // Unpacks ARGB: 0x80FF0000 gives red 1.0, green 0, blue 0 and alpha 128/255 ≈ 0.502;
            // the unsigned shift keeps an alpha of 0xFF at 1.0 rather than a negative value.
            RenderSystem.setShaderColor(((color >>> 16) & 0xFF) / 255.0F, ((color >>> 8) & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F, (color >>> 24) / 255.0F);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // The region is drawn at its own size and scaled to width by height, so a 16×16 region
            // drawn into 32×8 scales by 2 and 0.5.
            g.pose().translate(x, y, 0);
            g.pose().scale((float) width / regionWidth, (float) height / regionHeight, 1);
            g.blit(texture, 0, 0, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
        } finally {
            // Flushes while the tint and pose are still set, so queued vertices are drawn with
            // them before they are restored.
            g.flush();
            g.pose().popPose();
            RenderSystem.setShaderColor(previous[0], previous[1], previous[2], previous[3]);
        }
    }

    public static void sprite(GuiGraphics g, ResourceLocation texture, int x, int y, int width, int height) {
        sprite(g, texture, x, y, width, height, 0xFFFFFFFF);
    }

    public static void sprite(GuiGraphics g, ResourceLocation texture, int x, int y, int width, int height, int color) {
        g.flush();
        float[] previous = RenderSystem.getShaderColor().clone();
        try {
            RenderSystem.setShaderColor(((color >>> 16) & 0xFF) / 255.0F, ((color >>> 8) & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F, (color >>> 24) / 255.0F);
            g.blitSprite(texture, x, y, width, height);
        } finally {
            g.flush();
            RenderSystem.setShaderColor(previous[0], previous[1], previous[2], previous[3]);
        }
    }

    public static void face(GuiGraphics g, PlayerSkin skin, int x, int y, int size, int color) {
        g.flush();
        float[] previous = RenderSystem.getShaderColor().clone();
        try {
            // Only the alpha byte of color is used; the face keeps its own colors.
            RenderSystem.setShaderColor(1, 1, 1, (color >>> 24) / 255.0F);
            PlayerFaceRenderer.draw(g, skin, x, y, size);
        } finally {
            g.flush();
            RenderSystem.setShaderColor(previous[0], previous[1], previous[2], previous[3]);
        }
    }

    public static void effect(GuiGraphics g, Holder<MobEffect> effect, int x, int y, int size, float alpha) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getMobEffectTextures().get(effect);
        // The color is fixed to white, so only alpha changes the result.
        g.blit(x, y, 0, size, size, sprite, 1, 1, 1, alpha);
    }
}
