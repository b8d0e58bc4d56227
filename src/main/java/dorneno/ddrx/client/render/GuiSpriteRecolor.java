/*
 * Produces tinted copies of GUI sprite images and draws them pixel by pixel with fill.
 * sourcePixels loads the sprite's PNG once per path, recolored scales it to the requested size by
 * nearest-neighbour sampling and caches it per path, size and tint, and recolorPixel maps each
 * texel onto the tint by brightness. clearCache empties both caches so the next draw rereads the
 * images.
 */
package dorneno.ddrx.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.ARGB;

import dorneno.ddrx.DorneNo;

/** Recolors vanilla {@code textures/gui/sprites/*} images for Custom GUI HUD tints. */
public final class GuiSpriteRecolor {

    private static final int OUTLINE_LUMA = 40;

    /**
     * An empty array marks a sprite that was missing or unreadable, so later lookups return null
     * without reloading or logging again.
     */
    private static final Map<String, int[][]> SOURCE = new ConcurrentHashMap<>();
    private static final Map<String, int[]> RECOLORED = new ConcurrentHashMap<>();

    private GuiSpriteRecolor() {
    }

    public static void clearCache() {
        SOURCE.clear();
        RECOLORED.clear();
    }

    public static boolean blit(
            GuiGraphicsExtractor gfx, Identifier sprite, int x, int y, int width, int height, int tint
    ) {
        // Null means the source could not be read; returning false leaves the caller to draw the
        // sprite normally.
        int[] pixels = recolored(sprite, width, height, tint);
        if (pixels == null) {
            return false;
        }
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                int color = pixels[py * width + px];
                // Fully transparent pixels are skipped; every other pixel becomes a 1x1 fill.
                if ((color >>> 24) != 0) {
                    gfx.fill(x + px, y + py, x + px + 1, y + py + 1, color);
                }
            }
        }
        return true;
    }

    private static int[] recolored(Identifier sprite, int width, int height, int tint) {
        String key = sprite.getPath() + "|" + width + "x" + height + "|"
                + Integer.toHexString(tint);
        int[] cached = RECOLORED.get(key);
        if (cached != null) {
            return cached;
        }
        int[][] source = sourcePixels(sprite);
        if (source == null) {
            return null;
        }
        int srcH = source.length;
        int srcW = source[0].length;
        int[] out = new int[width * height];
        for (int py = 0; py < height; py++) {
            // Nearest-neighbour index: a 9-row source drawn 18 rows tall maps row 17 to 17 * 9 /
            // 18 = 8; the min keeps the index inside the source.
            int sy = Math.min(srcH - 1, py * srcH / height);
            for (int px = 0; px < width; px++) {
                int sx = Math.min(srcW - 1, px * srcW / width);
                out[py * width + px] = recolorPixel(source[sy][sx], tint);
            }
        }
        RECOLORED.put(key, out);
        return out;
    }

    private static int[][] sourcePixels(Identifier sprite) {
        int[][] cached = SOURCE.get(sprite.getPath());
        if (cached != null) {
            return cached.length == 0 ? null : cached;
        }
        Identifier texture = Identifier.fromNamespaceAndPath(
                sprite.getNamespace(), "textures/gui/sprites/" + sprite.getPath() + ".png"
        );
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(texture);
        if (resource.isEmpty()) {
            DorneNo.LOGGER.warn("[DorneNo] Missing GUI sprite {} for Custom GUI tint", texture);
            SOURCE.put(sprite.getPath(), new int[0][0]);
            return null;
        }
        try {
            try (InputStream stream = resource.get().open();
                    NativeImage image = NativeImage.read(stream)) {
                int w = image.getWidth();
                int h = image.getHeight();
                if (w <= 0 || h <= 0) {
                    SOURCE.put(sprite.getPath(), new int[0][0]);
                    return null;
                }
                int[][] pixels = new int[h][w];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        pixels[y][x] = nativePixel(image, x, y);
                    }
                }
                SOURCE.put(sprite.getPath(), pixels);
                return pixels;
            }
        } catch (IOException | RuntimeException error) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to read GUI sprite {} for Custom GUI tint", texture, error);
            SOURCE.put(sprite.getPath(), new int[0][0]);
            return null;
        }
    }

    private static int nativePixel(NativeImage image, int x, int y) {
        return image.getPixel(x, y);
    }

    private static int recolorPixel(int src, int tint) {
        int a = ARGB.alpha(src);
        if (a == 0) {
            return 0;
        }
        int r = ARGB.red(src);
        int g = ARGB.green(src);
        int b = ARGB.blue(src);
        // Dark outline/shadow pixels keep their original color.
        int lum = Math.max(r, Math.max(g, b));
        if (lum < OUTLINE_LUMA) {
            return src;
        }
        int tr = ARGB.red(tint);
        int tg = ARGB.green(tint);
        int tb = ARGB.blue(tint);
        int ta = ARGB.alpha(tint);
        // The tint is scaled by the brightest channel and the alphas multiply: opaque source (200,
        // 100, 50) with tint 0xFFFF0000 becomes red 200, green 0, blue 0, alpha 255.
        return ARGB.color(
                Math.min(255, a * ta / 255),
                tr * lum / 255,
                tg * lum / 255,
                tb * lum / 255
        );
    }
}
