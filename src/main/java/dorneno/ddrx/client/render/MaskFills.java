package dorneno.ddrx.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the translucent mask textures entirely on the CPU.
 *
 * <p>The masks carry 32 discrete opacity levels. They are drawn as exact {@code fill} rectangles along the
 * texture's own opacity runs, so no GPU texture filtering is involved.
 */
public final class MaskFills {
    /** The number of opacity levels the masks are quantised to. */
    private static final int LEVELS = 32;

    /**
     * The cache is keyed by texture location and never invalidated on its own; clear() must be
     * called when mask textures are regenerated.
     */
    private static final Map<ResourceLocation, int[][]> RUNS = new HashMap<>();

    private MaskFills() {}

    /** Whether {@code texture} is one of the 9-slice masks that must be drawn through {@link #draw}. */
    public static boolean handles(ResourceLocation texture) {
        // Only dorneno masks in these three dynamic families are handled; everything else keeps the
        // normal textured blit.
        if (!"dorneno".equals(texture.getNamespace())) return false;
        String path = texture.getPath();
        return path.startsWith("dynamic/smooth_surface_")
                || path.startsWith("dynamic/glass_rim_")
                || path.startsWith("dynamic/shadow_surface_");
    }

    /**
     * Stretches the regionWidth x regionHeight block at (u, v) of the mask into the width x height target,
     * filled with {@code color}'s colour and its alpha scaled by the mask's opacity.
     *
     * @return {@code false} when the texture has no readable pixels
     */
    public static boolean draw(GuiGraphics g, ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int color) {
        int[][] rows = runs(texture);
        // Null means the texture is not a DynamicTexture with pixels, and the caller should fall
        // back to the normal blit.
        if (rows == null) return false;
        int alpha = color >>> 24;
        // A fully transparent colour draws nothing but still counts as handled.
        if (alpha == 0) return true;
        int rgb = color & 0xffffff;
        int u0 = Math.round(u);
        int v0 = Math.round(v);
        g.pose().pushPose();
        try {
            g.pose().translate(x, y, 0.0f);
            // Runs are emitted in texel units, and this scale maps the region onto the target; for
            // example, a 4-texel region drawn 12 wide scales by 3.
            g.pose().scale(width / (float) regionWidth, height / (float) regionHeight, 1.0f);
            // Rows are clamped to the texture, so a region running past its edge is simply cut
            // off.
            for (int ty = Math.max(0, v0); ty < Math.min(rows.length, v0 + regionHeight); ty++) {
                int[] row = rows[ty];
                for (int i = 0; i + 2 < row.length; i += 3) {
                    // Each run is clipped to [u0, u0 + regionWidth) so nothing outside the
                    // requested slice is drawn.
                    int a = Math.max(row[i], u0);
                    int b = Math.min(row[i + 1], u0 + regionWidth);
                    if (a >= b) continue;
                    // Mask opacity multiplies the colour alpha; for example, alpha 200 with texel
                    // 128 gives 200 * 128 / 255 = 100.
                    int texel = alpha * row[i + 2] / 255;
                    if (texel <= 0) continue;
                    g.fill(a - u0, ty - v0, b - u0, ty - v0 + 1, (texel << 24) | rgb);
                }
            }
        } finally {
            g.pose().popPose();
        }
        return true;
    }

    /** The opacity runs of every row: {start, end, texelAlpha} triples on the 32-level quantisation. */
    private static int[][] runs(ResourceLocation texture) {
        int[][] cached = RUNS.get(texture);
        if (cached != null) return cached;
        AbstractTexture tex = Minecraft.getInstance().getTextureManager().getTexture(texture, null);
        // Reading pixels needs a DynamicTexture that keeps its NativeImage; other textures are not
        // cached and are retried on every call.
        if (!(tex instanceof DynamicTexture dynamic) || dynamic.getPixels() == null) return null;
        NativeImage image = dynamic.getPixels();
        int w = image.getWidth();
        int h = image.getHeight();
        int[][] rows = new int[h][];
        // One row can produce at most w runs, each three ints, so w * 3 is always enough scratch
        // space.
        int[] scratch = new int[w * 3];
        for (int y = 0; y < h; y++) {
            int n = 0;
            int x = 0;
            while (x < w) {
                int level = level(image.getPixelRGBA(x, y) >>> 24);
                int start = x;
                while (x < w && level(image.getPixelRGBA(x, y) >>> 24) == level) x++;
                // Level 0 is fully transparent and stores no run, so gaps cost nothing to draw.
                if (level > 0) {
                    scratch[n++] = start;
                    scratch[n++] = x;
                    // The level maps back to 0..255; for example, level 16 gives round(16 * 255 /
                    // 31) = 132.
                    scratch[n++] = Math.min(255, Math.round(level * 255f / (LEVELS - 1)));
                }
            }
            rows[y] = Arrays.copyOf(scratch, n);
        }
        RUNS.put(texture, rows);
        return rows;
    }

    private static int level(int alpha) {
        // Alpha is mapped from 0..255 to 0..31; for example, alpha 128 gives round(128 * 31 / 255)
        // = 16.
        return Math.round(alpha * (LEVELS - 1) / 255f);
    }

    public static void clear() {
        RUNS.clear();
    }
}
