/*
 * Draws a rounded panel rim as three tinted nine-slice layers: a top-lit rim band, a bottom-shaded
 * band and an inner sheen under upward-facing edges. draw clamps the radius and picks a cell size
 * c, textures builds or reuses three white alpha masks for that (r, c) pair, and slices stretches
 * each mask over the panel, with corner choosing rounded or square corners from the CornerMask.
 * Any failure while building or drawing sets the shared disabled flag, after which available and
 * draw return false so callers can fall back to flat rims.
 */
package dorneno.ddrx.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import dorneno.ddrx.DorneNo;

/** Cached SDF glass rim textures for rounded panel highlights. */
public final class GlassRim {

    /**
     * Texels per GUI unit in the generated masks; coverage also uses it to antialias across one
     * texel.
     */
    private static final int SCALE = 4;
    private static final int SHEEN_DEPTH = 4;
    private static final int LAYER_TOP = 0;
    private static final int LAYER_BOTTOM = 1;
    private static final int LAYER_SHEEN = 2;

    /**
     * Registered texture ids keyed by r * 64 + c; r is capped at 24 and c never exceeds max(r, 4),
     * so each pair gets its own key.
     */
    private static final Map<Integer, Identifier[]> TEXTURES = new HashMap<>();
    private static volatile boolean disabled;

    private GlassRim() {
    }

    public static boolean available() {
        return !disabled && SmoothSurface.available();
    }

    /** Draws a radius-capped border plus an inset top sheen. */
    public static boolean draw(
            GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int radius, int top, int bottom,
            int sheen, CornerMask mask
    ) {
        if (!available()) {
            return false;
        }
        int w = x2 - x1;
        int h = y2 - y1;
        if (w < 2 || h < 2) {
            return false;
        }
        int maxRadius = Math.min(w, h) / 2;
        // Example: a 100x40 panel with radius 6 gives maxRadius 20, r 6 and c 6; radius 0 gives r
        // 0 but c 4, so square corners still get a cell wide enough for the one-unit rim band.
        int r = Math.max(0, Math.min(Math.min(radius, 24), maxRadius));
        int c = Math.max(r, Math.min(SCALE, maxRadius));
        if (c < 1) {
            return false;
        }
        Identifier[] layers = textures(r, c);
        if (layers == null) {
            return false;
        }
        CornerMask m = mask == null ? CornerMask.ALL : mask;
        try {
            // Layers whose colour has zero alpha are skipped; the masks are white, so this
            // argument supplies the hue.
            if ((top >>> 24) != 0) {
                slices(g, layers[LAYER_TOP], x1, y1, x2, y2, c, top, m);
            }
            if ((bottom >>> 24) != 0) {
                slices(g, layers[LAYER_BOTTOM], x1, y1, x2, y2, c, bottom, m);
            }
            if ((sheen >>> 24) != 0) {
                slices(g, layers[LAYER_SHEEN], x1, y1, x2, y2, c, sheen, m);
            }
            return true;
        } catch (RuntimeException | LinkageError error) {
            disable(error);
            return false;
        }
    }

    private static void slices(
            GuiGraphicsExtractor g, Identifier tex, int x1, int y1, int x2, int y2,
            int c, int color, CornerMask m
    ) {
        // Texture layout per axis: a corner of q = c * SCALE texels, a middle strip of SCALE
        // texels, then the far corner from farStart, giving side = 2q + SCALE. Edge pieces stretch
        // the middle strip across the length between the two corner cells.
        int q = c * SCALE;
        int s = SCALE;
        int farStart = q + s;
        int side = q * 2 + s;
        int midW = x2 - c - (x1 + c);
        int midH = y2 - c - (y1 + c);
        // midW or midH is 0 when the panel is exactly two cells wide or tall, so no edge piece is
        // drawn and the corners meet.
        if (midW > 0) {
            blit(g, tex, x1 + c, y1, midW, c, q, 0, s, q, side, color);
            blit(g, tex, x1 + c, y2 - c, midW, c, q, farStart, s, q, side, color);
        }
        if (midH > 0) {
            blit(g, tex, x1, y1 + c, c, midH, 0, q, q, s, side, color);
            blit(g, tex, x2 - c, y1 + c, c, midH, farStart, q, q, s, side, color);
        }
        corner(g, tex, x1, y1, c, 0, 0, color, m.topLeft(), side);
        corner(g, tex, x2 - c, y1, c, 1, 0, color, m.topRight(), side);
        corner(g, tex, x1, y2 - c, c, 0, 1, color, m.bottomLeft(), side);
        corner(g, tex, x2 - c, y2 - c, c, 1, 1, color, m.bottomRight(), side);
    }

    private static void corner(
            GuiGraphicsExtractor g, Identifier tex, int x, int y, int c, int u, int v,
            int color, boolean rounded, int side
    ) {
        int q = c * SCALE;
        int s = SCALE;
        int farStart = q + s;
        if (rounded) {
            blit(g, tex, x, y, c, c, u == 0 ? 0 : farStart, v == 0 ? 0 : farStart, q, q, side, color);
            return;
        }
        // A square corner is built from two edge pieces: the horizontal strip fills the whole
        // cell, then the vertical strip covers only the c - 1 rows away from the horizontal
        // strip's outer row, so the shared outer texel is not blended twice.
        blit(g, tex, x, y, c, c, q, v == 0 ? 0 : farStart, s, q, side, color);
        if (c > 1) {
            int vy = v == 0 ? y + 1 : y;
            blit(g, tex, x, vy, c, c - 1, u == 0 ? 0 : farStart, q, q, s, side, color);
        }
    }

    private static void blit(
            GuiGraphicsExtractor g, Identifier tex, int x, int y, int w, int h,
            int u, int v, int rw, int rh, int side, int color
    ) {
        // Stretches the rw x rh texel region at (u, v) to w x h screen pixels, tinted by color.
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, u, v, w, h, rw, rh, side, side, color);
    }

    private static Identifier[] textures(int r, int c) {
        if (disabled) {
            return null;
        }
        int key = r * 64 + c;
        Identifier[] cached = TEXTURES.get(key);
        if (cached != null) {
            return cached;
        }
        int side = (c * 2 + 1) * SCALE;
        NativeImage[] images = new NativeImage[3];
        try {
            for (int i = 0; i < images.length; i++) {
                images[i] = new NativeImage(side, side, false);
            }
            // Positions are in GUI units from the texture centre; the rounded box has half-size
            // inner + r = centre, so its edge touches the texture border and sdf is negative
            // inside.
            float centre = c + 0.5f;
            float inner = centre - r;
            for (int ty = 0; ty < side; ty++) {
                for (int tx = 0; tx < side; tx++) {
                    float px = (tx + 0.5f) / SCALE - centre;
                    float py = (ty + 0.5f) / SCALE - centre;
                    float qx = Math.abs(px) - inner;
                    float qy = Math.abs(py) - inner;
                    float ox = Math.max(qx, 0.0f);
                    float oy = Math.max(qy, 0.0f);
                    float sdf = (float) Math.sqrt(ox * ox + oy * oy)
                            + Math.min(Math.max(qx, qy), 0.0f) - r;
                    // up is the vertical part of the outward normal, flipped: 1 on the top edge,
                    // -1 on the bottom, 0 on the sides, and qy / len around a rounded corner.
                    float up;
                    if (qx > 0.0f && qy > 0.0f) {
                        float len = (float) Math.sqrt(qx * qx + qy * qy);
                        up = -Math.signum(py) * (qy / len);
                    } else {
                        up = qy >= qx ? -Math.signum(py) : 0.0f;
                    }
                    // ring is the one-unit band just inside the outline. Top takes ring * lit and
                    // bottom ring * (1 - lit), so together they add back to the ring; example: up
                    // 0 gives lit = 0.5^1.6 ≈ 0.33.
                    float ring = coverage(sdf) - coverage(sdf + 1.0f);
                    float lit = (float) Math.pow(Math.max(0.0f, Math.min(1.0f,
                            (up + 1.0f) * 0.5f)), 1.6f);
                    float depth = -sdf;
                    float sheen = 0.0f;
                    // Sheen covers only upward-facing interior within c units of the edge: fall
                    // stays 1 for the first unit, then decays, e.g. depth 3 gives exp(-2 / 1.1) ≈
                    // 0.16, further scaled by up squared.
                    if (up > 0.0f && depth > 0.0f && depth < c) {
                        float fall = (float) Math.exp(-Math.max(0.0f, depth - 1.0f) / 1.1f);
                        sheen = coverage(sdf + 1.0f) * fall * up * up;
                    }
                    images[LAYER_TOP].setPixelABGR(tx, ty, alpha(ring * lit));
                    images[LAYER_BOTTOM].setPixelABGR(tx, ty, alpha(ring * (1.0f - lit)));
                    images[LAYER_SHEEN].setPixelABGR(tx, ty, alpha(sheen));
                }
            }
            Identifier[] ids = new Identifier[3];
            String[] names = {"top", "bottom", "sheen"};
            for (int i = 0; i < 3; i++) {
                ids[i] = DorneNo.id("dynamic/glass_rim_" + r + "_" + c + "_" + names[i]);
                NativeImage image = images[i];
                Minecraft.getInstance().getTextureManager().register(ids[i],
                        new DynamicTexture(() -> "DorneNo CloudClient title video", image));
                // Clearing the slot hands the image to its DynamicTexture, so the catch below
                // closes only images that were never registered.
                images[i] = null;
            }
            TEXTURES.put(key, ids);
            return ids;
        } catch (RuntimeException | LinkageError error) {
            for (NativeImage image : images) {
                if (image != null) {
                    image.close();
                }
            }
            disable(error);
            return null;
        }
    }

    private static float coverage(float sdf) {
        // Inside fraction across one texel: sdf 0 gives 0.5, and sdf of minus or plus half a texel
        // (0.125) gives 1 or 0.
        return Math.max(0.0f, Math.min(1.0f, 0.5f - sdf * SCALE));
    }

    private static int alpha(float a) {
        // Example: a = 0.5 rounds to 128, giving 0x80FFFFFF.
        return (Math.round(255.0f * Math.max(0.0f, Math.min(1.0f, a))) << 24) | 0x00FFFFFF;
    }

    private static void disable(Throwable error) {
        // Only the first failure is logged; nothing here resets disabled.
        if (disabled) {
            return;
        }
        disabled = true;
        DorneNo.LOGGER.warn("[DorneNo] Glass rim textures failed; using flat rims", error);
    }
}
