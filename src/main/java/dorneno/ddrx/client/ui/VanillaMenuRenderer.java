/*
 * Draws styled vanilla menus: the background with its frosted backdrop, and each frame of a
 * screen's normal drawing wrapped in the shared enter and exit transition. renderStyledFrame
 * checks VanillaMenuStyle, advances the screen's VanillaMenuTransition, and skips the frame when
 * the transition says so. render increments wrapDepth around the zoomed body and fade veil, so
 * nested styled-frame calls in the same pass just run the original drawing.
 */
package dorneno.ddrx.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import dorneno.ddrx.client.compat.blur.BlurCompats;
import dorneno.ddrx.client.mixin.accessor.ScreenWidgetsAccessor;
import dorneno.ddrx.client.render.frosted.FrostedSurface;
import dorneno.ddrx.client.ui.animation.ScreenTransition;
import dorneno.ddrx.client.ui.animation.UiMotion;

public final class VanillaMenuRenderer {
    /**
     * Count of themed render passes in progress; renderStyledFrame runs the original drawing
     * directly while it is above zero, so a nested call is not wrapped twice.
     */
    private static int wrapDepth;

    private VanillaMenuRenderer() {}

    /**
     * Draws the title panorama (outside a world) and, unless the screen is
     * dismissed or has faded out while closing, the frosted menu backdrop.
     */
    public static void drawBackground(Screen screen, GuiGraphicsExtractor gfx, float enterProgress,
                                      boolean closing, boolean dismissed) {
        // A dismissed screen gets only the panorama, with no frosted layer.
        if (dismissed) {
            drawTitlePanorama(screen, gfx);
            return;
        }
        float vis = 1.0f;
        if (closing) {
            // Looks one exit step ahead and leaves out the backdrop once the content would no
            // longer be drawn, so it fades out together with the content.
            float predicted = ScreenTransition.tickExit(enterProgress);
            if (!ScreenTransition.shouldDrawContent(predicted, true)) {
                drawTitlePanorama(screen, gfx);
                return;
            }
            vis = ScreenTransition.closeBackdropVisibility(enterProgress);
        }
        drawTitlePanorama(screen, gfx);
        boolean blurred = FrostedSurface.menuBackdrop(gfx, screen.width, screen.height, vis);
        // Passes true when menuBackdrop returned false, meaning no blurred backdrop was produced
        // this frame.
        BlurCompats.noteBackdropDraw(!blurred);
    }

    private static void drawTitlePanorama(Screen screen, GuiGraphicsExtractor gfx) {
        // The panorama is drawn only while no level is loaded, so inside a world the game view
        // stays behind the backdrop.
        if (Minecraft.getInstance().level == null) {
            ((ScreenWidgetsAccessor) screen).dorneno$extractPanorama(gfx, 0f);
        }
    }

    /**
     * Wraps vanilla's render body with the menu transition on styled screens;
     * other screens run {@code original} unchanged.
     */
    public static void renderStyledFrame(Screen screen, GuiGraphicsExtractor gfx, int mouseX, int mouseY,
                                         float delta, Runnable original) {
        if (!VanillaMenuStyle.enabled() || !VanillaMenuStyle.isHubOrSubmenu(screen) || isWrapping()) {
            original.run();
            return;
        }
        VanillaMenuTransition state = VanillaMenuTransition.of(screen);
        // When the transition says to skip the frame, nothing is drawn, including the logo and
        // list overlays below.
        if (state.tickRender()) {
            return;
        }
        render(screen, gfx, mouseX, mouseY, delta, state.enterProgress, state.closing, original);
        if (!(screen instanceof CreateWorldScreen)) {
            PauseScreenLogoRenderer.extractRenderState(gfx, Minecraft.getInstance().font, mouseX, mouseY);
        }
        VanillaListInteractions.render(screen, gfx, mouseX, mouseY);
    }

    /** True while a themed render pass is running. */
    public static boolean isWrapping() {
        return wrapDepth > 0;
    }

    public static void render(Screen screen, GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta,
                              float enterProgress, boolean closing, Runnable superRender) {
        UiMotion.beginFrame();
        ThemedText.begin();
        // The finally block undoes the depth increment and closes ThemedText even if the original
        // drawing throws, so later frames are not treated as nested.
        wrapDepth++;
        try {
            renderThemed(screen, gfx, mouseX, mouseY, delta, enterProgress, closing, superRender);
        } finally {
            wrapDepth--;
            ThemedText.end();
        }
    }

    private static void renderThemed(Screen screen, GuiGraphicsExtractor gfx, int mouseX, int mouseY,
                                     float delta, float enterProgress, boolean closing, Runnable superRender) {
        // The veil is drawn after the zoomed body so it covers it while fading.
        ScreenTransition.renderZoomed(gfx, screen.width, screen.height, enterProgress, closing, superRender);
        ScreenTransition.drawFadeVeil(gfx, screen.width, screen.height, enterProgress, closing);
    }

    public static void finishDismiss(Runnable pendingClose) {
        // A dismiss that had no pending close action does nothing.
        if (pendingClose != null) {
            pendingClose.run();
        }
    }

}
