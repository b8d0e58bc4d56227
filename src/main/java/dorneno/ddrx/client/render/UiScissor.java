package dorneno.ddrx.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Clips drawing to a rectangle given by its corners. Pushes exactly one scissor, which the caller
 * pops with {@code gfx.disableScissor()}; an inverted rectangle becomes an empty one.
 */
public final class UiScissor {
    private UiScissor() {}

    public static void enable(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2) {
        // Clamping the far corner to the near one gives zero width or height rather than a
        // negative size.
        gfx.enableScissor(x1, y1, Math.max(x1, x2), Math.max(y1, y2));
    }
}
