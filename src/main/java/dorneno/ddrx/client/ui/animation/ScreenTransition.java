/*
 * Turns an open or close progress value into a zoom and a colored veil. tickEnter raises progress
 * toward 1 and tickExit lowers it toward 0, both using the shared frame delta. pushZoom,
 * renderZoomed and popZoom scale drawing around the screen center, and drawFadeVeil overlays a
 * fill whose alpha follows progress. When closing, content and veil are skipped once progress
 * falls to 0.03 or below.
 */
package dorneno.ddrx.client.ui.animation;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.ui.UiPalette;

/**
 * Screen open/close polish: fade veil plus a subtle center zoom (scale toward middle).
 */
public final class ScreenTransition {

    private static final float ENTER_SPEED = 5.2f;
    private static final float EXIT_SPEED = 6.0f;
    private static final float ENTER_START_SCALE = 0.95f;
    private static final float EXIT_END_SCALE = 0.80f;
    private static final float EXIT_HIDE_CONTENT = 0.03f;
    private static final float ENTER_VEIL_MAX_ALPHA = 85.0f;
    private static final float EXIT_VEIL_MAX_ALPHA = 64.0f;

    private ScreenTransition() {
    }

    /**
     * At 5.2 per second, a full opening from 0 to 1 takes about 0.19 s. tickExit at 6.0 takes
     * about 0.17 s to go from 1 to 0.
     */
    public static float tickEnter(final float progress) {
        if (progress >= 1.0f) {
            return 1.0f;
        }
        return Math.min(1.0f, progress + UiMotion.deltaSeconds() * ENTER_SPEED);
    }

    public static float tickExit(final float progress) {
        if (progress <= 0.0f) {
            return 0.0f;
        }
        return Math.max(0.0f, progress - UiMotion.deltaSeconds() * EXIT_SPEED);
    }

    /** Eased scale: enter 0.95→1.0, exit 1.0→0.80. */
    public static float zoomScale(final float progress) {
        return zoomScale(progress, false);
    }

    /**
     * Closing uses smoothStep, so progress 0.5 gives 0.80 + 0.20*0.5 = 0.90. Opening uses
     * easeOutCubic, so progress 0.5 gives 0.95 + 0.05*0.875, about 0.994.
     */
    public static float zoomScale(final float progress, final boolean closing) {
        if (closing) {
            final float t = UiMotion.smoothStep(progress);
            return EXIT_END_SCALE + (1.0f - EXIT_END_SCALE) * t;
        }
        final float t = UiMotion.easeOutCubic(progress);
        return ENTER_START_SCALE + (1.0f - ENTER_START_SCALE) * t;
    }

    public static boolean shouldDrawContent(final float progress, final boolean closing) {
        if (!closing) {
            return true;
        }
        // With a close in progress, content is drawn only while progress is above 0.03.
        return progress > EXIT_HIDE_CONTENT;
    }

    /** Push combined translate/scale matrix; returns whether a matrix was pushed. */
    public static boolean pushZoom(final GuiGraphicsExtractor gfx, final int width, final int height, final float progress) {
        return pushZoom(gfx, width, height, progress, false);
    }

    public static boolean pushZoom(final GuiGraphicsExtractor gfx,
                                   final int width,
                                   final int height,
                                   final float progress,
                                   final boolean closing) {
        // An almost finished opening needs no transform, so no matrix is pushed and popZoom must
        // receive the returned false.
        if (!closing && progress >= 0.999f) {
            return false;
        }
        if (closing && !shouldDrawContent(progress, true)) {
            return false;
        }
        final float scale = zoomScale(progress, closing);
        // A scale within 0.0005 of 1 is treated as no zoom, which avoids pushing a matrix that
        // would have no visible effect.
        if (Math.abs(scale - 1.0f) < 0.0005f) {
            return false;
        }

        final float cx = width * 0.5f;
        final float cy = height * 0.5f;
        gfx.pose().pushMatrix();
        // Translating to the center, scaling, and translating back makes the scale shrink or grow
        // toward the screen middle rather than the top-left corner.
        gfx.pose().translate(cx, cy);
        gfx.pose().scale(scale, scale);
        gfx.pose().translate(-cx, -cy);
        return true;
    }

    /** Runs the body inside the zoom transform and pops it afterwards. */
    public static void renderZoomed(final GuiGraphicsExtractor gfx,
                                    final int width,
                                    final int height,
                                    final float progress,
                                    final boolean closing,
                                    final Runnable body) {
        final boolean zoomed = pushZoom(gfx, width, height, progress, closing);
        try {
            body.run();
        } finally {
            // Popping happens in finally so the pose stack stays balanced even if the body throws.
            popZoom(gfx, zoomed);
        }
    }

    public static void popZoom(final GuiGraphicsExtractor gfx, final boolean pushed) {
        if (pushed) {
            gfx.pose().popMatrix();
        }
    }

    public static void drawFadeVeil(final GuiGraphicsExtractor gfx,
                                    final int width,
                                    final int height,
                                    final float progress) {
        drawFadeVeil(gfx, width, height, progress, false);
    }

    public static void drawFadeVeil(final GuiGraphicsExtractor gfx,
                                    final int width,
                                    final int height,
                                    final float progress,
                                    final boolean closing) {
        if (closing && !shouldDrawContent(progress, true)) {
            return;
        }
        final int alpha;
        // When closing, alpha is smoothStep(progress) times 64, so progress 0.5 gives 32. When
        // opening, it is (1 - smoothStep) times 85, starting at 85 at progress 0 and reaching 0 at
        // 1.
        if (closing) {
            final float t = UiMotion.smoothStep(progress);
            alpha = Math.round(t * EXIT_VEIL_MAX_ALPHA);
        } else {
            final float t = UiMotion.smoothStep(progress);
            alpha = Math.round((1.0f - t) * ENTER_VEIL_MAX_ALPHA);
        }
        if (alpha <= 0) {
            return;
        }
        // A light palette veils with a near-white color and otherwise with black. Only the
        // computed alpha is added on top.
        final int rgb = UiPalette.light() ? 0x00F4F6FA : 0x00000000;
        gfx.fill(0, 0, width, height, (alpha << 24) | rgb);
    }

    public static float closeBackdropVisibility(final float progress) {
        if (progress <= EXIT_HIDE_CONTENT) {
            return 0.0f;
        }
        // Above the 0.03 cutoff, visibility is smoothStep of progress clamped to 0..1. For
        // example, 0.5 gives 0.5 and 0.25 gives about 0.16.
        return UiMotion.smoothStep(Math.max(0.0f, Math.min(1.0f, progress)));
    }
}
