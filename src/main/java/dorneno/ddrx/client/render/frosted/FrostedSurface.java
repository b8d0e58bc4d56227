package dorneno.ddrx.client.render.frosted;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.GlassRim;
import dorneno.ddrx.client.render.ShadowSurface;
import dorneno.ddrx.client.render.SmoothSurface;
import dorneno.ddrx.client.ui.UiPalette;

/**
 * High-level facade over frosted glass, specular rim, and contact shadow. If any
 * step fails, the panel falls back to a plain tinted fill.
 */
public final class FrostedSurface {

    // Panels at least this large on both axes get a contact shadow even without a rim.
    private static final int FLOATING_MIN = 40;

    private FrostedSurface() {
    }

    // === High-level components ===

    /** The standard panel: shadow → glass → rim. */
    public static void panel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius,
                             int fill, int border, int thickness, CornerMask mask) {
        panel(gfx, x1, y1, x2, y2, radius, fill, border, thickness, mask, 1.0f);
    }

    /** Same as {@link #panel} but opacity-scaled for fade animation. */
    public static void panel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius,
                             int fill, int border, int thickness, CornerMask mask, float opacity) {
        if (x2 <= x1 || y2 <= y1 || opacity <= 0.001f) {
            return;
        }
        CornerMask corners = mask == null ? CornerMask.ALL : mask;
        int r = Math.max(0, radius);
        try {
            // A rim or a panel at least FLOATING_MIN pixels on its shorter side gets the shadow;
            // it is drawn first so glass and rim cover it.
            if (thickness > 0 || Math.min(x2 - x1, y2 - y1) >= FLOATING_MIN) {
                ShadowSurface.drop(gfx, x1, y1, x2, y2, r, 1, 4,
                        fade(UiPalette.glassContactShadow(), opacity));
            }
            // The tint depends on whether the blur was actually submitted, so the fill must come
            // after this call.
            boolean blurred = FrostedGpu.submit(gfx, x1, y1, x2, y2, r, corners,
                    fade(UiPalette.backdropParams(), opacity), UiPalette.backdropSheenBrightness());
            SmoothSurface.fill(gfx, x1, y1, x2, y2, r,
                    fade(UiPalette.glassTint(fill, blurred), opacity), corners);
            rim(gfx, x1, y1, x2, y2, r, border, thickness, corners, opacity);
        } catch (RuntimeException | LinkageError e) {
            SmoothSurface.disable(e);
            gfx.fill(x1, y1, x2, y2, UiPalette.glassTint(fill, false));
        }
    }

    /** Specular outline alone. */
    public static void rim(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int r,
                           int border, int thickness, CornerMask mask) {
        rim(gfx, x1, y1, x2, y2, r, border, thickness, mask, 1.0f);
    }

    /** Same as {@link #rim} but opacity-scaled for fade animation. */
    public static void rim(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int r,
                           int border, int thickness, CornerMask mask, float opacity) {
        if (thickness <= 0) {
            return;
        }
        int[] rim = UiPalette.glassRim(border);
        int top = fade(rim[0], opacity);
        int bottom = fade(rim[1], opacity);
        // Panels shorter than 12 pixels get no inner highlight; 0 means none.
        int sheen = y2 - y1 >= 12 ? fade(UiPalette.glassInnerHighlight(), opacity) : 0;
        // Fall back to a gradient annulus when the GPU rim cannot draw.
        if (!GlassRim.draw(gfx, x1, y1, x2, y2, r, top, bottom, sheen, mask)) {
            SmoothSurface.rimGradient(gfx, x1, y1, x2, y2, r, top, bottom, mask);
        }
    }

    static int fade(int argb, float opacity) {
        // Near-full opacity returns the color untouched, avoiding rounding drift in alpha.
        if (opacity >= 0.999f) {
            return argb;
        }
        final int a;
        {
            // Only alpha is scaled; RGB is kept. For example alpha 0x80 at opacity 0.5 gives 64.
            // Negative opacity clamps to zero alpha.
            a = Math.round((argb >>> 24) * Math.max(0.0f, opacity));
            return (a << 24) | (argb & 0x00FFFFFF);
        }
    }

    /** Frosted module panel with an optional enabled outline. */
    public static void modulePanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
                                   int radius, int fill, boolean outline, int outlineColor,
                                   int outlineThickness) {
        // A disabled outline passes thickness 0, so rim is skipped and the shadow depends only on
        // panel size.
        panel(gfx, x1, y1, x2, y2, radius, fill, outline ? outlineColor : 0,
                outline ? outlineThickness : 0, CornerMask.ALL);
    }

    /** Full-screen tint scaled by visibility, without blur. */
    public static void menuDim(GuiGraphicsExtractor gfx, int width, int height, float visibility) {
        int dim = UiPalette.menuDim();
        final int a;
        {
            // Visibility is clamped to 0..1 before scaling alpha; a zero result skips the fill
            // entirely.
            a = Math.round((dim >>> 24) * Math.max(0.0f, Math.min(1.0f, visibility)));
            if (a > 0) {
                gfx.fill(0, 0, width, height, (a << 24) | (dim & 0x00FFFFFF));
            }
        }
    }

    /** Full-screen blurred backdrop with fixed parameters. */
    public static void videoBackdrop(GuiGraphicsExtractor gfx, int width, int height) {
        try {
            // The late backdrop is requested before submitting so the full-screen blur has a scene
            // to sample.
            FrostedGpu.requestLateBackdrop(gfx);
            int params = 0xFF8C7C3C;
            // The sheen brightness argument is taken from the second byte of params.
            FrostedGpu.submit(gfx, 0.0f, 0.0f, width, height, 0, CornerMask.ALL, params,
                    (params >> 8) & 0xFF);
        } catch (RuntimeException | LinkageError ignored) {
            // Best effort; on failure the background is left as it is.
        }
    }

    /** Full-screen menu backdrop: blurred scene plus a visibility-faded tint. */
    public static boolean menuBackdrop(GuiGraphicsExtractor gfx, int width, int height,
                                       float visibility) {
        // Nothing is drawn when invisible, and this reports true as if blurred.
        if (visibility <= 0.001f) {
            return true;
        }
        boolean blurred = false;
        try {
            FrostedGpu.requestLateBackdrop(gfx);
            int params = UiPalette.backdropParams();
            final int alpha;
            {
                // Only the alpha byte of the params is scaled by visibility, capped at 1; the
                // other bytes pass through.
                alpha = Math.round((((params >>> 24) & 0xFF)) * Math.min(1.0f, visibility));
                params = (alpha << 24) | (params & 0x00FFFFFF);
            }
            blurred = FrostedGpu.submit(gfx, 0.0f, 0.0f, width, height, 0, CornerMask.ALL, params,
                    (params >> 8) & 0xFF);
        } catch (RuntimeException | LinkageError ignored) {
            blurred = false;
        }
        int dim = UiPalette.menuDim();
        if (!blurred) {
            // Without blur, the dim gets 80 more alpha, capped at 255, so the menu still separates
            // from the scene.
            dim = (Math.min(255, (dim >>> 24) + 80) << 24) | (dim & 0x00FFFFFF);
        }
        final int a;
        {
            a = Math.round((dim >>> 24) * Math.min(1.0f, visibility));
            if (a > 0) {
                gfx.fill(0, 0, width, height, (a << 24) | (dim & 0x00FFFFFF));
            }
        }
        // Returns whether the blur pass was submitted.
        return blurred;
    }
}
