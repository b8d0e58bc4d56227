/*
 * Checks ColorUtil's packed-ARGB helpers against exact values: linear mixing of all four channels
 * with the factor clamped to 0..1, alpha replacement and scaling, HSV conversion in both
 * directions with hue wrapping at 1, gradient sampling between two stops, and clamp01.
 */
package dorneno.ddrx.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorUtilTest {
    @Test
    void lerpMixesEveryChannelIncludingAlpha() {
        // Each channel goes from 0 to 255 at 0.5; the midpoint 127.5 comes out as 0x80.
        assertEquals(0x80808080, ColorUtil.lerpArgb(0x00000000, 0xFFFFFFFF, 0.5f));
        assertEquals(0xFF000000, ColorUtil.lerpArgb(0xFF000000, 0x00FFFFFF, 0f));
        // A factor of 2 is clamped, giving the end colour exactly rather than pushing past it.
        assertEquals(0x00FFFFFF, ColorUtil.lerpArgb(0xFF000000, 0x00FFFFFF, 2f));
    }

    @Test
    void alphaIsReplacedOrScaled() {
        assertEquals(0x40123456, ColorUtil.withAlpha(0xFF123456, 0x40));
        // 0xCC is 204, so scaling by 0.5 gives 102 = 0x66; a negative factor gives alpha 0.
        assertEquals(0x66123456, ColorUtil.applyAlpha(0xCC123456, 0.5f));
        assertEquals(0x00123456, ColorUtil.applyAlpha(0xCC123456, -1f));
    }

    @Test
    void hsvRoundTripsAndHueWraps() {
        assertEquals(0xFFFF0000, ColorUtil.hsvToArgb(0f, 1f, 1f, 1f));
        assertEquals(0xFFFF0000, ColorUtil.hsvToArgb(1f, 1f, 1f, 1f));
        assertEquals(0x8000FF00, ColorUtil.hsvToArgb(1f / 3f, 1f, 1f, 128 / 255f));
        final float[] hsv = new float[4];
        // With false, hsv[3] stays 1 even though the alpha byte is 0x80; with true it becomes
        // 128/255.
        ColorUtil.argbToHsv(0x800000FF, false, hsv);
        assertArrayEquals(new float[] {2f / 3f, 1f, 1f, 1f}, hsv, 1e-4f);
        ColorUtil.argbToHsv(0x800000FF, true, hsv);
        assertEquals(128 / 255f, hsv[3], 1e-4f);
        assertEquals(0xFF3366CC, ColorUtil.hsvToArgb(hsvOf(0xFF3366CC)[0], hsvOf(0xFF3366CC)[1], hsvOf(0xFF3366CC)[2], 1f));
    }

    @Test
    void staticGradientSamplesBetweenItsStops() {
        assertEquals(0xFF000000, ColorUtil.gradientSample(0xFF000000, 0xFFFFFFFF, 0f, false));
        assertEquals(0xFFFFFFFF, ColorUtil.gradientSample(0xFF000000, 0xFFFFFFFF, 1f, false));
        final int animated = ColorUtil.gradientSample(0xFF000000, 0xFF0000FF, 0.3f, true);
        // The mask keeps alpha, red and green; blue is left out because the animated sample moves
        // with time.
        assertEquals(0xFF000000, animated & 0xFFFFFF00);
        assertEquals(0.5f, ColorUtil.clamp01(0.5f));
        assertEquals(1f, ColorUtil.clamp01(3f));
    }

    private static float[] hsvOf(final int argb) {
        final float[] out = new float[4];
        ColorUtil.argbToHsv(argb, true, out);
        return out;
    }
}
