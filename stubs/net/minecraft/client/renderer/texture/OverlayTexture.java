// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.texture;

/**
 * The 16x16 entity colour overlay that the packed overlay coordinates of entity vertices point into: rows 0-7 the
 * red hurt tint, rows 8-15 the white flash, fading out to the right.
 */
public class OverlayTexture implements AutoCloseable {
    private final DynamicTexture texture = new DynamicTexture(() -> "Entity Color Overlay", 16, 16, false);

    public OverlayTexture() {
        for (int v = 0; v < 16; v++) {
            for (int u = 0; u < 16; u++) {
                if (v < 8) {
                    texture.getPixels().setPixel(u, v, 0xB2FF0000);
                } else {
                    int alpha = (int) ((1.0F - u / 15.0F * 0.75F) * 255.0F);
                    texture.getPixels().setPixel(u, v, alpha << 24 | 0xFFFFFF);
                }
            }
        }
        texture.upload();
    }

    /** The stand-in's view of what the GPU would sample: the ARGB pixel at u, v. */
    public int pixel(int u, int v) {
        return texture.getPixels().getPixel(u, v);
    }

    @Override
    public void close() {
        texture.close();
    }
}
