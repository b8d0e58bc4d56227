/*
 * Draws the screen backdrop on the 1.21.1 renderer by picking one of three paths: the game
 * renderer's own blur pass, a FrostedGpu full-screen panel, or a flat dim from BlurCompatNoop.
 * Each path tells BlurCompats.noteBackdropDraw whether the flat dim was used. The constructor
 * looks up processBlurEffect(float) by reflection and throws IllegalStateException if it is
 * absent, so the class fails at construction rather than at the first draw.
 */
package dorneno.ddrx.client.compat.blur;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;

import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.frosted.FrostedGpu;

/** 1.21.1 back-end: vanilla {@code processBlurEffect}; flat dim once when that pass is not permitted. */
public final class BlurCompatLegacy121 implements BlurCompat {

    @SuppressWarnings("unused")
    public BlurCompatLegacy121() {
        RenderBackendProbe.requireScreenBlur();
        try {
            GameRenderer.class.getMethod("processBlurEffect", float.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("GameRenderer.processBlurEffect missing", e);
        }
    }

    @Override
    public void drawBackdrop(Screen screen, GuiGraphicsExtractor gfx) {
        // When ScreenBlurSlot refuses the slot, no blur pass runs at all; the flat dim is drawn
        // and reported as true.
        if (!ScreenBlurSlot.tryConsume(gfx)) {
            BlurCompatNoop.drawFlatBackdrop(screen, gfx);
            BlurCompats.noteBackdropDraw(true);
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // A blurriness of 0 means the blur option is off, so control falls through to the Frosted
        // panel below.
        if (mc.options.getMenuBackgroundBlurriness() >= 1 && mc.gameRenderer != null) {
            // Flush pending GUI draws into the main target before the blur pass reads it.
            gfx.flush();
            RenderSystem.disableDepthTest();
            mc.gameRenderer.processBlurEffect(
                    mc.getTimer().getGameTimeDeltaPartialTick(false));
            // The main target is rebound for writing so that later GUI draws land on it again
            // after the blur pass.
            mc.getMainRenderTarget().bindWrite(false);
            BlurCompats.noteBackdropDraw(false);
            return;
        }
        // vanilla blur off – Frosted fallback next
        FrostedGpu.requestLateBackdrop(gfx);
        // The rectangle spans the whole screen from (0,0) to width by height with all corners
        // masked; a false return means nothing was drawn.
        boolean drew = FrostedGpu.submit(gfx, 0, 0, screen.width, screen.height, 0, CornerMask.ALL, 0xFF808000, 128);
        if (!drew) {
            BlurCompatNoop.drawFlatBackdrop(screen, gfx);
        }
        BlurCompats.noteBackdropDraw(!drew);
    }
}
