/*
 * Backdrop used when blur isn't available: it always draws a flat dark fill and writes one
 * diagnostics note per instance.
 */
package dorneno.ddrx.client.compat.blur;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import dorneno.ddrx.client.compat.DiagnosticsLog;

public final class BlurCompatNoop implements BlurCompat {

    private boolean warned;

    @Override
    public void drawBackdrop(Screen screen, GuiGraphicsExtractor gfx) {
        if (!warned) {
            warned = true;
            DiagnosticsLog.note("UI blur unavailable – using flat darkened backdrop");
        }
        drawFlatBackdrop(screen, gfx);
        BlurCompats.noteBackdropDraw(true);
    }

    public static void drawFlatBackdrop(Screen screen, GuiGraphicsExtractor gfx) {
        // The colour is ARGB: black at alpha 0x99, about 60% opaque, over the whole screen.
        gfx.fill(0, 0, screen.width, screen.height, 0x99000000);
    }
}
