// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public record ScreenRectangle(int x, int y, int width, int height) {
    public int left() {
        return x;
    }

    public int top() {
        return y;
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    /** Overlap of the two rectangles, or null when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int x1 = Math.max(left(), other.left());
        int y1 = Math.max(top(), other.top());
        int x2 = Math.min(right(), other.right());
        int y2 = Math.min(bottom(), other.bottom());
        return x1 < x2 && y1 < y2 ? new ScreenRectangle(x1, y1, x2 - x1, y2 - y1) : null;
    }

    /** Axis-aligned bounds of the rectangle's four corners after the transform. */
    public ScreenRectangle transformMaxBounds(Matrix3x2f pose) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        Vector2f p = new Vector2f();
        int[][] corners = {{left(), top()}, {right(), top()}, {left(), bottom()}, {right(), bottom()}};
        for (int[] c : corners) {
            pose.transformPosition(c[0], c[1], p);
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        int ix = (int) Math.floor(minX);
        int iy = (int) Math.floor(minY);
        return new ScreenRectangle(ix, iy, (int) Math.ceil(maxX) - ix, (int) Math.ceil(maxY) - iy);
    }
}
