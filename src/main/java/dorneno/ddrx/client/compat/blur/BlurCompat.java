/*
 * Strategy for drawing the backdrop behind a screen, which BlurCompats picks by game version.
 */
package dorneno.ddrx.client.compat.blur;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public interface BlurCompat {

    void drawBackdrop(Screen screen, GuiGraphicsExtractor gfx);
}
