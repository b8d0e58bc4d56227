package dorneno.ddrx.client.compat.legacy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.PanoramaRenderer;

/**
 * The title-screen panorama, drawn with a lazily created {@link PanoramaRenderer} over the
 * title screen's cube map.
 */
public final class LegacyPanorama {
    private static PanoramaRenderer panorama;

    private LegacyPanorama() {}

    public static void render(GuiGraphics gfx, int width, int height) {
        // The renderer is created on first use and kept for every later call, so its rotation
        // carries on from frame to frame.
        if (panorama == null) {
            panorama = new PanoramaRenderer(TitleScreen.f_96716_);
        }
        // Flush pending GUI draws before the panorama renders.
        gfx.m_280262_();
        // The width and height parameters are not passed on; the renderer is given only the
        // frame's partial tick and full opacity.
        panorama.m_110003_(Minecraft.m_91087_().m_91297_(), 1.0f);
    }
}
