/*
 * Backdrop that asks the game for its blur through the per-frame slot and draws a flat dark fill
 * when the slot is already taken.
 */
package dorneno.ddrx.client.compat.blur;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import dorneno.ddrx.client.compat.RenderBackendProbe;

public final class BlurCompatModern implements BlurCompat {

    /**
     * Construction fails with IllegalStateException when screen blur is unsupported.
     */
    public BlurCompatModern() {
        RenderBackendProbe.requireScreenBlur();
    }

    @Override
    public void drawBackdrop(Screen screen, GuiGraphicsExtractor gfx) {
        if (!ScreenBlurSlot.tryConsume(gfx)) {
            BlurCompatNoop.drawFlatBackdrop(screen, gfx);
            BlurCompats.noteBackdropDraw(true);
            return;
        }
        BlurCompats.noteBackdropDraw(false);
    }
}
