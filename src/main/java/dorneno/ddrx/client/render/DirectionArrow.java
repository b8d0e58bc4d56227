package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The direction marker: an arrowhead on a short stem, extruded into two layers and drawn in
 * pseudo-3D with solid fills, rotated about the element center.
 */
public final class DirectionArrow {

    private DirectionArrow() {
    }

    /**
     * Draws the arrow centered at ({@code cx}, {@code cy}), rotated by {@code towardDegrees}.
     */
    public static void draw(GuiGraphicsExtractor gfx, int cx, int cy, float towardDegrees, int armbarColor) {
        float rotate = towardDegrees;
        float sin = (float) Math.sin(Math.toRadians(rotate));
        float cos = (float) Math.cos(Math.toRadians(rotate));

        // Outline of the arrow, tip pointing up.
        float[][] shape = {
            {0.0f, -18.0f},        // tip
            {-11.0f, 0.0f},        // left wing
            {-4.0f, -2.0f},        // left neck
            {-4.0f, 15.0f},        // left butt
            {4.0f, 15.0f},         // right butt
            {4.0f, -2.0f},         // right neck
            {11.0f, 0.0f}          // right wing
        };
        // Two layers of the same seven-vertex outline; index 0 is the bottom layer and index 1 the
        // top.
        float[][][] p = new float[2][7][3]; // [layer: bottom|top][vertex] -> x, y, depth

        for (int plane = 0; plane < 2; plane++) {

            for (int index = 0; index < 7; index++) {
                // A standard 2D rotation about the arrow center. At 0 degrees the tip points up,
                // toward negative y.
                float rx = shape[index][0] * cos - shape[index][1] * sin;
                float ry2 = shape[index][0] * sin + shape[index][1] * cos;

                // Vertical axis squashed for a tilted view; the top layer sits 4 px higher.
                float screenX = cx + rx;
                float screenY = cy + ry2 * 0.72f - plane * 4;
                // Depth grows with the rotated y and with the layer, so near-bottom faces and top
                // faces sort later and are painted over the others.
                float depth = ry2 + plane * 2;
                p[plane][index] = new float[]{screenX, screenY, depth};
            }
        }

        List<Face> faces = new ArrayList<>();

        // A fan of triangles that covers the concave outline. Only the top layer gets caps; the
        // bottom layer is hidden under it.
        int[][] faceTris = {
            {0, 1, 2}, {0, 2, 5}, {0, 5, 6},    // arrowhead
            {2, 3, 4}, {2, 4, 5}                // stem
        };

        for (int[] tri : faceTris) {
            add(faces, p[1][tri[0]], p[1][tri[1]], p[1][tri[2]], armbarColor);
        }

        // Side walls between the two layers along every outline edge, in a darker shade.
        int shaftShade = ColorUtil.lerpArgb(armbarColor, 0xff132940, 0.48f);

        for (int index = 0; index < 7; index++) {
            int next = (index + 1) % 7;
            // Two triangles form the quad between a bottom edge and the matching top edge. The
            // modulo closes the outline from vertex 6 back to vertex 0.
            add(faces, p[0][index], p[0][next], p[1][index], shaftShade);
            add(faces, p[0][next], p[1][next], p[1][index], shaftShade);
        }

        // Painter's algorithm: faces sorted by average depth.
        faces.sort(Comparator.comparingDouble(Face::depth));

        for (Face face : faces) {
            triangle(gfx, face);
        }
    }

    private static void add(List<Face> faces, float[] a, float[] b, float[] c, int color) {
        faces.add(new Face(a, b, c, color, (a[2] + b[2] + c[2]) / 3f));
    }

    /** Fills a triangle one scanline at a time with solid one-pixel-high fills. */
    private static void triangle(GuiGraphicsExtractor gfx, Face face) {
        float[][] vertices = {face.a, face.b, face.c};
        int minimumY = (int) Math.floor(Math.min(face.a[1], Math.min(face.b[1], face.c[1])));
        int maximumY = (int) Math.ceil(Math.max(face.a[1], Math.max(face.b[1], face.c[1])));

        for (int y = minimumY; y < maximumY; y++) {
            float minimumX = Float.POSITIVE_INFINITY;
            float right = Float.NEGATIVE_INFINITY;
            float scan = y + 0.5f;

            for (int index = 0; index < 3; index++) {
                float[] start = vertices[index];
                float[] end = vertices[(index + 1) % 3];
                // The interval is half-open, so a scanline on a shared vertex is not counted
                // twice. Horizontal edges are skipped, which also avoids dividing by zero below.
                if (scan < Math.min(start[1], end[1]) || scan >= Math.max(start[1], end[1])) {
                    continue;
                }
                float x = start[0] + (end[0] - start[0]) * (scan - start[1]) / (end[1] - start[1]);
                minimumX = Math.min(minimumX, x);
                right = Math.max(right, x);
            }

            if (right >= minimumX) {
                // Both ends are rounded up with ceil, which gives pixel-center coverage: a pixel
                // is filled when its center lies within the span.
                gfx.fill((int) Math.ceil(minimumX), y, (int) Math.ceil(right), y + 1, face.color);

            }
        }
    }

    private record Face(float[] a, float[] b, float[] c, int color, float depth) {
    }

}
