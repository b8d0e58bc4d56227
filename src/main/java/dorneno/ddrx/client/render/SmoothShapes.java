/*
 * Draws anti-aliased GUI icons by turning unit-space point lists into screen polygons and filling
 * them with fillPolygon. transform scales, rotates and places a shape; drawIcon and
 * drawRoundedTriangle fill it up to three times (shadow, enlarged outline, fill) in back-to-front
 * order, and drawLineArrow builds its outline from capsule polygons. drawLineArrow and
 * drawRoundedTriangle first scale the pose down by the pixel density and multiply their
 * coordinates back up, so the scanline pass works on device pixels rather than GUI units. The span
 * cache and the rounded-triangle point list are static and shared by all callers.
 */
package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2f;

/**
 * Anti-aliased polygon rendering for GUI icons. Polygons are filled with a scanline
 * pass that samples several sub-rows per pixel row and accumulates horizontal coverage;
 * fully covered runs are drawn as one span and edge pixels get a scaled alpha. The
 * resulting span list is cached, keyed by the shape quantized to 1/16 pixel in local
 * coordinates plus the colour. Polygons with fewer than three points, no width or a
 * bounding box larger than 512 pixels are not drawn.
 */
public final class SmoothShapes {
    /**
     * Sample lines per pixel row; each covered sample adds a quarter to a pixel's coverage.
     */
    private static final int SUB = 4;
    /**
     * With the map in access order, removeEldestEntry drops the least recently used shape once
     * more than 256 are stored.
     */
    private static final int CACHE_SIZE = 256;

    private SmoothShapes() {}

    /** Fills one simple polygon with anti-aliased scanline coverage. */
    public static void fillPolygon(GuiGraphicsExtractor g, float[] xs, float[] ys, int color) {
        int n = xs.length;
        if (n < 3) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, xs[i]); maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]); maxY = Math.max(maxY, ys[i]);
        }
        // Example: points spanning x 2.3 to 7.6 give x0 = 2, x1 = 8 and width 6.
        int x0 = (int) Math.floor(minX), x1 = (int) Math.ceil(maxX);
        int y0 = (int) Math.floor(minY), y1 = (int) Math.ceil(maxY);
        int width = x1 - x0;
        if (width <= 0 || width > 512 || y1 - y0 > 512) return;
        // FNV-style hash over the quantized shape and colour as the cache key.
        long key = 0x14650FB0739D0383L ^ color;
        for (int i = 0; i < n; i++) {
            key = (key ^ Math.round((xs[i] - x0) * 16f)) * 0x100000001B3L;
            key = (key ^ Math.round((ys[i] - y0) * 16f)) * 0x100000001B3L;
        }
        int[] cached = CACHE.get(key);
        if (cached != null) {
            // Each cached span is four ints: start x and row relative to the origin, end x
            // relative to the origin, and the colour already scaled for coverage.
            for (int i = 0; i < cached.length; i += 4) {
                g.fill(x0 + cached[i], y0 + cached[i + 1],
                        x0 + cached[i + 2], y0 + cached[i + 1] + 1, cached[i + 3]);
            }
            return;
        }
        // On a miss the spans are drawn and recorded in the same pass, then stored.
        Spans spans = new Spans(g, x0, y0);
        rasterize(spans, xs, ys, n, x0, y0, x1, y1, width, color);
        CACHE.put(key, spans.toArray());
    }

    private static final Map<Long, int[]> CACHE = new LinkedHashMap<>(64, 0.75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Long, int[]> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    /**
     * Draws each one-pixel-high span right away and keeps it relative to the origin for the cache,
     * doubling the buffer when the next four ints would not fit.
     */
    private static final class Spans {
        private final GuiGraphicsExtractor g; private final int x0, y0;
        private int[] data = new int[64]; private int size;

        private Spans(GuiGraphicsExtractor g, int x0, int y0) { this.g = g; this.x0 = x0; this.y0 = y0; }

        void fill(int xa, int y, int xb, int color) {
            g.fill(xa, y, xb, y + 1, color);
            if (size + 4 > data.length) data = Arrays.copyOf(data, data.length * 2);
            data[size++] = xa - x0; data[size++] = y - y0; data[size++] = xb - x0; data[size++] = color;
        }

        int[] toArray() { return Arrays.copyOf(data, size); }
    }

    /** Emits horizontal-edge-aware coverage spans for one local coordinate system. */
    private static void rasterize(Spans g, float[] xs, float[] ys, int n,
                                  int x0, int y0, int x1, int y1, int width, int color) {
        // One extra cell because a crossing can land exactly on the right edge, at offset width.
        float[] cover = new float[width + 1];
        float[] cross = new float[n];
        int alpha = color >>> 24;
        int rgb = color & 0xFFFFFF;
        for (int py = y0; py < y1; py++) {
            Arrays.fill(cover, 0f);
            boolean any = false;
            for (int s = 0; s < SUB; s++) {
                float sy = py + (s + 0.5f) / SUB;
                int count = 0;
                for (int i = 0; i < n; i++) {
                    int j = (i + 1) % n;
                    float ya = ys[i], yb = ys[j];
                    // The half-open test counts a shared vertex only once and never matches a
                    // horizontal edge, so the division below never sees yb equal to ya.
                    if ((sy >= ya && sy < yb) || (sy >= yb && sy < ya)) {
                        cross[count++] = xs[i] + (xs[j] - xs[i]) * (sy - ya) / (yb - ya);
                    }
                }
                // Sorted crossings are paired even-odd, so the area between the first and second
                // crossing is inside, the third and fourth, and so on.
                Arrays.sort(cross, 0, count);
                for (int k = 0; k + 1 < count; k += 2) {
                    float l = cross[k] - x0, r = cross[k + 1] - x0;
                    if (r <= l) continue;
                    any = true;
                    // Example: l = 1.25, r = 3.5 adds 0.75/4 to cell 1, 1/4 to cell 2 and 0.5/4 to
                    // cell 3.
                    int li = (int) Math.floor(l), ri = (int) Math.floor(r);
                    if (li == ri) {
                        cover[Math.max(0, Math.min(width, li))] += (r - l) / SUB;
                    } else {
                        cover[Math.max(0, li)] += (li + 1 - l) / SUB;
                        for (int c = li + 1; c < ri && c <= width; c++) cover[c] += 1f / SUB;
                        if (ri <= width) cover[ri] += (r - ri) / SUB;
                    }
                }
            }
            if (!any) continue;
            int run = -1;
            for (int c = 0; c <= width; c++) {
                float v = Math.min(1f, cover[c]);
                // Coverage of 0.995 or more counts as full and joins a run drawn in one span with
                // the original colour.
                if (v >= 0.995f) {
                    if (run < 0) run = c;
                } else {
                    if (run >= 0) { g.fill(x0 + run, py, x0 + c, color); run = -1; }
                    if (v > 0.01f) {
                        // Partial pixels keep the RGB and scale alpha; alpha 255 at coverage 0.5
                        // gives Math.round(127.5) = 128.
                        int a = Math.round(alpha * v);
                        g.fill(x0 + c, py, x0 + c + 1, (a << 24) | rgb);
                    }
                }
            }
            // A run that reaches the last cell is closed past it, at width + 1.
            if (run >= 0) g.fill(x0 + run, py, x0 + width + 1, color);
        }
    }

    /** Transforms a normalized shape by scale, rotation and vertical squash. */
    public static float[][] transform(float[][] shape, float cx, float cy, float scale,
                                      float degrees, float squashY) {
        // Points are scaled, rotated about the shape's origin, squashed vertically after rotation
        // and moved to (cx, cy); the result is {xs, ys}. With y pointing down, positive degrees
        // turn the shape clockwise on screen.
        double r = Math.toRadians(degrees);
        float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
        float[] xs = new float[shape.length], ys = new float[shape.length];
        for (int i = 0; i < shape.length; i++) {
            float x = shape[i][0] * scale, y = shape[i][1] * scale;
            xs[i] = cx + x * cos - y * sin;
            ys[i] = cy + (x * sin + y * cos) * squashY;
        }
        return new float[][]{xs, ys};
    }

    // Navigation arrow in unit coordinates with a concave base.
    public static final float[][] NAV_ARROW = {
        {0f, -1f}, {0.72f, 0.82f}, {0f, 0.42f}, {-0.72f, 0.82f}
    };

    /**
     * Seven-point arrow with the tip at y = -1, a head out to ±0.62 and a shaft from y = -0.12
     * down to 0.86.
     */
    public static final float[][] CLASSIC_ARROW = {
        {0f, -1f}, {0.62f, -0.05f}, {0.22f, -0.12f}, {0.22f, 0.86f},
        {-0.22f, 0.86f}, {-0.22f, -0.12f}, {-0.62f, -0.05f}
    };

    /**
     * Six-point chevron pointing toward negative y, with the inner notch at y = -0.2.
     */
    public static final float[][] CHEVRON = {
        {0f, -0.9f}, {0.82f, 0.1f}, {0.82f, 0.62f}, {0f, -0.2f},
        {-0.82f, 0.62f}, {-0.82f, 0.1f}
    };

    /**
     * Built once on first use and then shared.
     */
    private static float[][] roundedTriangleCache;

    /**
     * Draws a line arrow built from three capsule strokes, with an optional shadow.
     * The pose is scaled down to device pixels, so the caller's GUI coordinates
     * remain correct on high-density displays.
     */
    public static void drawLineArrow(GuiGraphicsExtractor g, float cx, float cy, float size,
                                     float degrees, int color, boolean shadow) {
        // Example: GUI scale 2 and cx 10 give px 20, drawn under a 0.5 pose scale, so the point
        // lands at GUI x 10 while the edges are rasterized on the finer device grid.
        float density = pixelDensity(g);
        g.pose().pushMatrix();
        g.pose().scale(1f / density, 1f / density);
        // The finally block pops the matrix even if drawing throws, keeping the pose stack
        // balanced.
        try {
            float px = cx * density, py = cy * density, sz = size * density;
            float width = 0.2f * sz;
            // Shaft and two head strokes, each as {ax, ay, bx, by} ending at the tip.
            float[][] strokes = {
                {0f, 0.75f, 0f, -0.667f}, {-0.458f, -0.208f, 0f, -0.667f}, {0.458f, -0.208f, 0f, -0.667f}
            };
            double r = Math.toRadians(degrees);
            float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
            float shiftY = 0.04f;
            // Pass 0 draws the shadow first so it sits underneath, offset by (0.06, 0.1) of the
            // size, translucent black and 15% wider; without a shadow only pass 1 runs.
            for (int pass = shadow ? 0 : 1; pass < 2; pass++) {
                float ox = pass == 0 ? sz * 0.06f : 0f;
                float oy = pass == 0 ? sz * 0.1f : 0f;
                int c = pass == 0 ? 0x50000000 : color;
                for (float[] st : strokes) {
                    // shiftY moves every stroke down by 0.04 of the size before rotation, so the
                    // rotation is about a point slightly above the strokes' own middle.
                    float ax = st[0] * sz, ay = (st[1] + shiftY) * sz;
                    float bx = st[2] * sz, by = (st[3] + shiftY) * sz;
                    capsule(g, px + ox + ax * cos - ay * sin, py + oy + ax * sin + ay * cos,
                            px + ox + bx * cos - by * sin, py + oy + bx * sin + by * cos,
                            width * (pass == 0 ? 1.15f : 1f), c);
                }
            }
        } finally { g.pose().popMatrix(); }
    }

    /** Draws a triangle with rounded corners, with an optional shadow and outline. */
    public static void drawRoundedTriangle(GuiGraphicsExtractor g, float cx, float cy,
                                            float size, float degrees, int color,
                                            int outline, boolean shadow) {
        float density = pixelDensity(g);
        g.pose().pushMatrix();
        g.pose().scale(1f / density, 1f / density);
        try {
            float[][] unit = roundedTriangle();
            float px = cx * density, py = cy * density, sz = size * density;
            // The shadow is offset by (0.05, 0.10) of the size and enlarged by 4%.
            if (shadow) {
                float[][] sh = transform(unit, px + sz * 0.05f, py + sz * 0.10f, sz * 1.04f, degrees, 1f);
                fillPolygon(g, sh[0], sh[1], 0x40000000);
            }
            // The outline is a 1.18-times copy of the triangle drawn under the fill, so it shows
            // only as a rim; it is skipped when the outline alpha byte is zero.
            if (outline >>> 24 != 0) {
                float[][] o = transform(unit, px, py, sz * 1.18f, degrees, 1f);
                fillPolygon(g, o[0], o[1], outline);
            }
            float[][] f = transform(unit, px, py, sz, degrees, 1f);
            fillPolygon(g, f[0], f[1], color);
        } finally { g.pose().popMatrix(); }
    }

    /**
     * Each corner is replaced by a 7-point arc of radius 0.24, giving 21 points. The arc starts
     * and ends r / tan(half) along the two edges, and its centre lies on the corner's bisector at
     * r / sin(half).
     */
    private static float[][] roundedTriangle() {
        if (roundedTriangleCache != null) return roundedTriangleCache;
        float[][] v = {{0f, -1.32f}, {0.82f, 0.66f}, {-0.82f, 0.66f}};
        float r = 0.24f;
        List<float[]> pts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            float[] p = v[i], prev = v[(i + 2) % 3], next = v[(i + 1) % 3];
            float ax = prev[0] - p[0], ay = prev[1] - p[1];
            float bx = next[0] - p[0], by = next[1] - p[1];
            float la = (float) Math.hypot(ax, ay), lb = (float) Math.hypot(bx, by);
            ax /= la; ay /= la; bx /= lb; by /= lb;
            // The dot product is clamped so rounding slightly past ±1 cannot make acos return NaN.
            float half = (float) Math.acos(Math.max(-1f, Math.min(1f, ax * bx + ay * by))) / 2f;
            float dist = r / (float) Math.tan(half);
            float sx = p[0] + ax * dist, sy = p[1] + ay * dist;
            float ex = p[0] + bx * dist, ey = p[1] + by * dist;
            float bisx = ax + bx, bisy = ay + by;
            float bl = (float) Math.hypot(bisx, bisy);
            float ccx = p[0] + bisx / bl * (r / (float) Math.sin(half));
            float ccy = p[1] + bisy / bl * (r / (float) Math.sin(half));
            double a0 = Math.atan2(sy - ccy, sx - ccx), a1 = Math.atan2(ey - ccy, ex - ccx);
            double d = a1 - a0;
            while (d > Math.PI) d -= Math.PI * 2;
            while (d < -Math.PI) d += Math.PI * 2;
            for (int k = 0; k <= 6; k++) {
                double a = a0 + d * k / 6.0;
                pts.add(new float[]{ccx + (float) Math.cos(a) * r, ccy + (float) Math.sin(a) * r});
            }
        }
        float[][] out = new float[pts.size()][]; for (int i = 0; i < out.length; i++) out[i] = pts.get(i);
        return roundedTriangleCache = out;
    }

    /**
     * Builds an 18-point polygon from two half circles: 9 points around the end (x1, y1), from one
     * side of the normal to the other, then 9 around the start, which closes the outline. A
     * segment shorter than 0.001 draws nothing.
     */
    private static void capsule(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1,
                                float width, int color) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.hypot(dx, dy);
        if (len < 0.001f) return;
        // The unit normal to the segment, which sets where each half circle starts.
        float nx = -dy / len, ny = dx / len;
        float hw = width / 2f;
        int seg = 8;
        float[] xs = new float[(seg + 1) * 2], ys = new float[(seg + 1) * 2];
        double base = Math.atan2(ny, nx);
        for (int i = 0; i <= seg; i++) {
            double a = base - Math.PI * i / seg;
            xs[i] = x1 + (float) Math.cos(a) * hw;
            ys[i] = y1 + (float) Math.sin(a) * hw;
            double b = base + Math.PI - Math.PI * i / seg;
            xs[seg + 1 + i] = x0 + (float) Math.cos(b) * hw;
            ys[seg + 1 + i] = y0 + (float) Math.sin(b) * hw;
        }
        fillPolygon(g, xs, ys, color);
    }

    /**
     * Multiplies the GUI scale by the length of the pose's first axis and clamps the result to
     * 1..8. If reading the pose throws, or its scale is 0.01 or less, the pose counts as 1; e.g.
     * GUI scale 3 under an unscaled pose gives 3.
     */
    private static float pixelDensity(GuiGraphicsExtractor g) {
        float gui = (float) Minecraft.getInstance().getWindow().getGuiScale();
        float pose = 1f;
        try {
            var m = new Matrix3x2f(g.pose());
            pose = (float) Math.hypot(m.m00, m.m01);
        } catch (RuntimeException ignored) {}
        return Math.max(1f, Math.min(8f, gui * (pose > 0.01f ? pose : 1f)));
    }

    /** Draws one AA icon with an optional dark drop shadow and outline. */
    public static void drawIcon(GuiGraphicsExtractor g, float[][] shape, float cx, float cy,
                                float size, float degrees, int fill, int outline, boolean shadow) {
        // Unlike the two methods above, the pose is not rescaled, so shapes are rasterized in GUI
        // units; the shadow is offset by (0.05, 0.09) of the size and enlarged by 8%, and the
        // outline by 16%.
        if (shadow) {
            float[][] s = transform(shape, cx + size * 0.05f, cy + size * 0.09f,
                    size * 1.08f, degrees, 1f);
            fillPolygon(g, s[0], s[1], 0x46000000);
        }
        if (outline >>> 24 != 0) {
            float[][] o = transform(shape, cx, cy, size * 1.16f, degrees, 1f);
            fillPolygon(g, o[0], o[1], outline);
        }
        float[][] f = transform(shape, cx, cy, size, degrees, 1f);
        fillPolygon(g, f[0], f[1], fill);
    }
}
