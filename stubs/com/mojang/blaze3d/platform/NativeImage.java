// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.IntUnaryOperator;
import javax.imageio.ImageIO;

/** An image in heap memory; pixels are kept as ABGR ints like the game's native buffer. */
public class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this(Format.RGBA, width, height, clear);
    }

    /**
     * The clear flag is ignored because Java zero-fills the array, whereas the game leaves the
     * memory uninitialised when clear is false.
     */
    public NativeImage(Format format, int width, int height, boolean clear) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.setPixel(x, y, decoded.getRGB(x, y));
            }
        }
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** ARGB. */
    public int getPixel(int x, int y) {
        return swapRedBlue(pixels[x + y * width]);
    }

    /** ARGB. */
    public void setPixel(int x, int y, int argb) {
        pixels[x + y * width] = swapRedBlue(argb);
    }

    public void setPixelABGR(int x, int y, int abgr) {
        pixels[x + y * width] = abgr;
    }

    /** The function sees and returns ABGR values. */
    public NativeImage mappedCopy(IntUnaryOperator function) {
        NativeImage copy = new NativeImage(format, width, height, false);
        for (int i = 0; i < pixels.length; i++) {
            copy.pixels[i] = function.applyAsInt(pixels[i]);
        }
        return copy;
    }

    public void copyFrom(NativeImage other) {
        System.arraycopy(other.pixels, 0, pixels, 0, Math.min(pixels.length, other.pixels.length));
    }

    /**
     * Does nothing in this stub, unlike the game, whose close frees the image's native pixel
     * memory.
     */
    @Override
    public void close() {
    }

    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }

    public enum Format {
        RGBA
    }
}
