package dorneno.ddrx.client.render;

/** Colour maths on packed ARGB ints; all fractions run 0..1. */
public final class ColorUtil {
    private ColorUtil() {}

    public static float clamp01(float value) {
        return value < 0 ? 0 : Math.min(value, 1);
    }

    /** Per-channel mix including alpha; t is clamped to 0..1. */
    public static int lerpArgb(int a, int b, float t) {
        return SmoothSurface.mixArgb(a, b, t);
    }

    /** Replaces the alpha byte with {@code alpha} (clamped to 0..255). */
    public static int withAlpha(int argb, int alpha) {
        // Alpha is clamped, not masked: withAlpha(0x12345678, 300) gives 0xFF345678.
        return Math.max(0, Math.min(255, alpha)) << 24 | argb & 0xFFFFFF;
    }

    /** Scales the existing alpha by {@code factor}. */
    public static int applyAlpha(int argb, float factor) {
        // The unsigned shift keeps alpha 0..255. Alpha 0x80 with factor 0.5 becomes 0x40.
        return withAlpha(argb, Math.round((argb >>> 24) * clamp01(factor)));
    }

    /** Hue wraps around; saturation, value and alpha are clamped. */
    public static int hsvToArgb(float h, float s, float v, float a) {
        // h - floor(h) wraps any hue into 0..1, negatives included: -0.25 becomes 0.75, which is
        // sector 4.
        float hue = (h - (float) Math.floor(h)) * 6f;
        float sat = clamp01(s);
        float val = clamp01(v);
        // A tiny negative h can round up to exactly 1 and so give 6. The % 6 maps it back to
        // sector 0.
        int sector = (int) hue % 6;
        float f = hue - (int) hue;
        float p = val * (1 - sat);
        float q = val * (1 - sat * f);
        float t = val * (1 - sat * (1 - f));
        float r, g, b;
        switch (sector) {
            case 0 -> { r = val; g = t; b = p; }
            case 1 -> { r = q; g = val; b = p; }
            case 2 -> { r = p; g = val; b = t; }
            case 3 -> { r = p; g = q; b = val; }
            case 4 -> { r = t; g = p; b = val; }
            default -> { r = val; g = p; b = q; }
        }
        // r, g and b already lie in 0..1 because sat and val are clamped, so each channel fits its
        // byte.
        return Math.round(clamp01(a) * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }

    /** Writes {h, s, v, a} into {@code out}; a is 1 unless {@code includeAlpha}. */
    public static void argbToHsv(int argb, boolean includeAlpha, float[] out) {
        float r = (argb >> 16 & 255) / 255f;
        float g = (argb >> 8 & 255) / 255f;
        float b = (argb & 255) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float delta = max - Math.min(r, Math.min(g, b));
        float hue = 0;
        if (delta > 0) {
            // On ties red wins first, then green.
            if (max == r) {
                hue = ((g - b) / delta) / 6f;
            } else if (max == g) {
                hue = ((b - r) / delta + 2) / 6f;
            } else {
                hue = ((r - g) / delta + 4) / 6f;
            }
            // Red-dominant colours with b > g give a negative hue, and adding 1 keeps it in 0..1.
            if (hue < 0) {
                hue += 1;
            }
        }
        out[0] = hue;
        // Black gets saturation 0 rather than a division by zero.
        out[1] = max == 0 ? 0 : delta / max;
        out[2] = max;
        out[3] = includeAlpha ? (argb >>> 24) / 255f : 1f;
    }

    /**
     * The colour at {@code t} of a two-stop gradient. Animated gradients drift: t is shifted by
     * the time and mirrored, so the colours sweep back and forth in a seamless loop.
     */
    public static int gradientSample(int start, int end, float t, boolean animated) {
        float at = clamp01(t);
        if (animated) {
            // The shift grows by 1 every 3.5 s. The % 2 and the mirror below make a triangle wave:
            // shifted 1.3 samples at 0.7.
            double shifted = (at + System.nanoTime() / 1.0e9 / 3.5) % 2.0;
            at = (float) (shifted > 1 ? 2 - shifted : shifted);
        }
        return lerpArgb(start, end, at);
    }
}
