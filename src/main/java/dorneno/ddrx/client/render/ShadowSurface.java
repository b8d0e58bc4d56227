/*
 * Paints a soft drop shadow around a rounded rectangle by baking its alpha into a white texture
 * once per radius, spread and vertical offset. drop clamps the shape, gets the cached or newly
 * built texture, and blits the corners at native size and the edges stretched. Any runtime or
 * linkage error sets disabled, which is logged once, and from then on every call draws nothing.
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

/**
 * Soft shadow for rounded panels. The shadow is baked once per shape into a
 * texture and drawn as a stretchable 3×3 grid.
 */
public final class ShadowSurface {
    public static final int SPREAD = 9;
    public static final int CONTACT_SPREAD = 4;
    /**
     * Texels per GUI unit, so the baked image is four times finer than the area it covers.
     */
    private static final int SCALE = 4;
    private static final Map<Integer, Identifier> TEXTURES = new HashMap<>();
    private static volatile boolean disabled;

    private ShadowSurface() {}

    public static void drop(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int radius, int dy, int color) {
        drop(g, x1, y1, x2, y2, radius, dy, SPREAD, color);
    }

    public static void drop(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2,
                            int radius, int dy, int spread, int color) {
        if (disabled || x2 <= x1 || y2 <= y1 || (color >>> 24) == 0 || spread <= 0) return;
        // The radius is capped at 24 and at half the shorter side, and the offset at the height
        // left after both corners, so no middle span goes negative. For a 100 by 30 panel with
        // radius 8 and dy 3, r = 8 and d = min(3, 30 - 16) = 3.
        int r = Math.max(0, Math.min(Math.min(radius, 24), Math.min(x2 - x1, y2 - y1) / 2));
        int d = Math.max(0, Math.min(dy, y2 - y1 - r * 2));
        Identifier tex = texture(r, spread, d);
        if (tex == null) return;
        try {
            // Each corner slice is cx by cy units, and the texture is twice that plus a one-unit
            // middle row and column, which is the part stretched along the edges; qx and qy are
            // the corner sizes in texels.
            int cx = spread + r;
            int cy = spread + r + d;
            int w = (cx * 2 + 1) * SCALE;
            int h = (cy * 2 + 1) * SCALE;
            int qx = cx * SCALE;
            int qy = cy * SCALE;

            // The right and bottom slices start r inside the panel, so the bottom corners reach y2
            // + spread + d, which shifts the shadow down by d.
            int left = x1 - spread;
            int right = x2 - r;
            int top = y1 - spread;
            int bottom = y2 - r;

            blit(g, tex, left, top, cx, cy, 0, 0, qx, qy, w, h, color);
            blit(g, tex, right, top, cx, cy, qx + SCALE, 0, qx, qy, w, h, color);
            blit(g, tex, left, bottom, cx, cy, 0, qy + SCALE, qx, qy, w, h, color);
            blit(g, tex, right, bottom, cx, cy, qx + SCALE, qy + SCALE, qx, qy, w, h, color);

            // These equal width - 2r and height - 2r - d, which gives 84 and 11 for the 100 by 30
            // example.
            int midW = right - (x1 + r);
            int midH = bottom - (top + cy);
            if (midW > 0) {
                blit(g, tex, x1 + r, top, midW, cy, qx, 0, SCALE, qy, w, h, color);
                blit(g, tex, x1 + r, bottom, midW, cy, qx, qy + SCALE, SCALE, qy, w, h, color);
            }
            if (midH > 0) {
                blit(g, tex, left, top + cy, cx, midH, 0, qy, qx, SCALE, w, h, color);
                blit(g, tex, right, top + cy, cx, midH, qx + SCALE, qy, qx, SCALE, w, h, color);
            }
        } catch (RuntimeException | LinkageError error) {
            disable(error);
        }
    }

    private static void blit(GuiGraphicsExtractor g, Identifier tex,
                             int x, int y, int w, int h, int u, int v, int rw, int rh,
                             int texW, int texH, int color) {
        // w and h are the on-screen size, rw and rh the texel region stretched into it, and color
        // tints the white texture.
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y,
                u, v, w, h, rw, rh, texW, texH, color);
    }

    // Signed distance from a point to a rounded rectangle (negative inside).
    private static float roundedBox(float px, float py, float bx1, float by1,
                                     float bx2, float by2, float r) {
        float cx = (bx1 + bx2) * 0.5F;
        float cy = (by1 + by2) * 0.5F;
        float qx = Math.abs(px - cx) - ((bx2 - bx1) * 0.5F - r);
        float qy = Math.abs(py - cy) - ((by2 - by1) * 0.5F - r);
        float ox = Math.max(qx, 0.0F);
        float oy = Math.max(qy, 0.0F);
        // For a 0..10 box with r 2, the centre (5, 5) gives -5, and (12, 5) gives 4 - 2 = 2, its
        // distance outside the rounded edge.
        return (float) Math.sqrt(ox * ox + oy * oy) + Math.min(Math.max(qx, qy), 0.0F) - r;
    }

    private static Identifier texture(int r, int spread, int dy) {
        if (disabled) return null;
        int key = (r * 64 + spread) * 16 + dy;
        Identifier cached = TEXTURES.get(key);
        if (cached != null) return cached;

        int cx = spread + r;
        int cy = spread + r + dy;
        int w = (cx * 2 + 1) * SCALE;
        int h = (cy * 2 + 1) * SCALE;
        // ex and ey bound the panel body inside the texture in GUI units, and the cast shape below
        // is the same body moved down by dy.
        float ex1 = spread;
        float ex2 = cx * 2 + 1 - spread;
        float ey1 = spread;
        float ey2 = cy * 2 + 1 - spread - dy;
        float sigma = spread / 2.2F;
        NativeImage image = null;
        try {
            image = new NativeImage(w, h, false);
            for (int ty = 0; ty < h; ty++) {
                for (int tx = 0; tx < w; tx++) {
                    float px = (tx + 0.5F) / SCALE;
                    float py = (ty + 0.5F) / SCALE;
                    // outside is 0 under the panel and rises to 1 across about one texel at its
                    // edge, so the shadow is cut away beneath the panel rather than darkening it.
                    float outside = Math.max(0.0F, Math.min(1.0F,
                            0.5F + roundedBox(px, py, ex1, ey1, ex2, ey2, r) * SCALE));
                    float cast = roundedBox(px, py, ex1, ey1 + dy, ex2, ey2 + dy, r);
                    // shade is 1 inside the cast shape and falls off as a Gaussian outside it;
                    // with spread 9, sigma is about 4.09, and 9 units out the alpha is near 23.
                    float shade = cast <= 0.0F ? 1.0F
                            : (float) Math.exp(-(cast * cast) / (2.0F * sigma * sigma));
                    int alpha = Math.round(255.0F * outside * shade);
                    image.setPixelABGR(tx, ty, (alpha << 24) | 0x00FF_FFFF);
                }
            }
            Identifier id = DorneNo.id("dynamic/shadow_surface_" + r + "_" + spread + "_" + dy);
            Minecraft.getInstance().getTextureManager().register(
                    id, new DynamicTexture(() -> "DorneNo CloudClient title video", image));
            // The texture now holds the image, so clearing the local keeps the catch block from
            // closing it.
            image = null;
            TEXTURES.put(key, id);
            return id;
        } catch (RuntimeException | LinkageError error) {
            if (image != null) image.close();
            disable(error);
            return null;
        }
    }

    private static void disable(Throwable error) {
        // Only the first error is logged; later calls find the flag already set.
        if (disabled) return;
        disabled = true;
        DorneNo.LOGGER.warn("[DorneNo] Soft shadows disabled after error", error);
    }
}
