package dorneno.ddrx.client.compat.legacy;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

/** HUD render callback with the 1.21.1 signature. */
@FunctionalInterface
public interface HudElement {
    /**
     * Called once per HUD frame; the delta tracker supplies partial-tick timing.
     */
    void render(GuiGraphics graphics, DeltaTracker deltaTracker);
}
