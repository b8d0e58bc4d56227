package dorneno.ddrx.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * CPU anti-aliased rounded-corner spans.
 * Corner coverage is sampled on a 4×4 subpixel grid at every row.
 */
public final class MapShape {
  /** Subpixel samples per axis at the corners: 16 total coverage samples per edge pixel. */
  private static final int SUB = 4;

  private MapShape() {}

  /** Horizontal core inset from the left/right edges at a row; 0 in the straight middle. */
  private static float inset(float yy, float height, float radius) {
    float d;
    if (yy < radius) d = radius - yy;
    else if (yy > height - radius) d = yy - (height - radius);
    else return 0f;
    // Circle offset at vertical distance d from the arc centre; radius 4 at d 4 gives inset 4, at
    // d 0 gives 0. The max guards against a tiny negative radicand from float rounding.
    return radius - (float) Math.sqrt(Math.max(0f, radius * radius - d * d));
  }

  /** Fraction of subpixels `[px,px+1] x [row,row+1]` lying inside a rounded box. */
  private static float coverage(int px, int row, int width, int height, float radius) {
    int hits = 0;
    for (int sy = 0; sy < SUB; sy++) {
      // Samples sit at subpixel centres, e.g. row 2 samples y 2.125, 2.375, 2.625 and 2.875.
      float yy = row + (sy + 0.5f) / SUB;
      float in = inset(yy, height, radius);
      for (int sx = 0; sx < SUB; sx++) {
        float xx = px + (sx + 0.5f) / SUB;
        // A sample counts when it lies between the left and right curves at that sample's own
        // height, so one pass covers both sides.
        if (xx >= in && xx <= width - in) hits++;
      }
    }
    return hits / (float) (SUB * SUB);
  }

  /**
   * Fill a rounded rectangle, using the baked SDF surface with {@link CornerMask#ALL} when the
   * radius is a whole number of at most 24 that fits the size. Other radii use the CPU coverage path.
   */
  public static void fill(
      GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, float radius, int color) {
    int ir = Math.round(radius);
    // The baked surface takes only whole radii up to 24 that fit in half the smaller side; 3.005
    // rounds to 3 and passes, 3.5 falls to the CPU path.
    if (Math.abs(radius - ir) < 0.01f && ir <= 24 && ir * 2 <= Math.min(width, height)
        && SmoothSurface.available()) {
      SmoothSurface.fill(guiGraphics, x, y, x + width, y + height, ir, color, CornerMask.ALL);
      return;
    }
    // Color path: u, v and textureSize are unused when texture is null.
    shape(guiGraphics, null, x, y, width, height, radius, 0, 0, 1, color);
  }

  /** Rounded rectangle textured with {@code texture}; anti-aliased rows tint the sample by their coverage. */
  public static void texture(
      GuiGraphicsExtractor guiGraphics, Identifier texture, int x, int y, int width, int height,
      float radius, float u, float v, int textureSize) {
    // Color -1 keeps full alpha, so corner pixels get coverage-scaled alpha with a white tint.
    shape(guiGraphics, texture, x, y, width, height, radius, u, v, textureSize, -1);
  }

  /** Shared span walk: {@code texture == null} fills solid color, otherwise samples it. */
  private static void shape(
      GuiGraphicsExtractor guiGraphics, Identifier texture, int x, int y, int width, int height,
      float radius, float u, float v, int textureSize, int color) {
    // Clamps the radius so the two corner arcs of a side never overlap.
    radius = Math.min(radius, Math.min(width, height) / 2f);
    int alpha = color >>> 24;
    int straightFrom = -1;
    // The extra pass at row == height flushes any pending run of straight rows.
    for (int row = 0; row <= height; row++) {
      // Takes both edges of the pixel row, so the curve's full horizontal extent within the row is
      // known.
      float lo = row < height ? Math.min(inset(row, height, radius), inset(row + 1, height, radius)) : -1f;
      float hi = row < height ? Math.max(inset(row, height, radius), inset(row + 1, height, radius)) : -1f;
      boolean straight = row < height && hi <= 0f;
      if (straight) {
        // Straight rows are batched into a single tall span.
        if (straightFrom < 0) straightFrom = row;
        continue;
      }
      if (straightFrom >= 0) {
        span(guiGraphics, texture, x, y + straightFrom, 0, width, row - straightFrom, u, v + straightFrom, textureSize, color);
        straightFrom = -1;
      }
      if (row >= height) break;
      // Pixels left of full may be partial, so the solid middle starts at full; edge onward gets
      // per-pixel coverage.
      int full = (int) Math.ceil(hi);
      int edge = (int) Math.floor(lo);
      if (width - 2 * full > 0) {
        span(guiGraphics, texture, x, y + row, full, width - 2 * full, 1, u, v + row, textureSize, color);
      }
      for (int px = edge; px < full; px++) {
        float c = coverage(px, row, width, height, radius);
        // Pixels with at most 1% coverage are dropped instead of drawn near-invisible.
        if (c <= 0.01f) continue;
        int a = Math.round(alpha * c);
        int tinted = (a << 24) | (color & 0xFFFFFF);
        span(guiGraphics, texture, x, y + row, px, 1, 1, u, v + row, textureSize, tinted);
        // Mirrored onto the right edge, since the shape is symmetric about its vertical centre.
        span(guiGraphics, texture, x, y + row, width - 1 - px, 1, 1, u, v + row, textureSize, tinted);
      }
    }
  }

  private static void span(
      GuiGraphicsExtractor guiGraphics, Identifier texture, int x, int y, int from,
      int width, int height, float u, float v, int textureSize, int color) {
    if (width <= 0 || height <= 0) return;
    if (texture == null) {
      guiGraphics.fill(x + from, y, x + from + width, y + height, color);
    } else {
      guiGraphics.blit(
          RenderPipelines.GUI_TEXTURED, texture, x + from, y, u + from, v, width, height, width, height,
          textureSize, textureSize, color);
    }
  }

  /**
   * Emit a rounded-rectangle flat-colour band as horizontal spans {@code (x, y, width, coverage)},
   * with fractional coverage at the curved corners, through a `SpanSink`. Clamped to rows in
   * `[fromRow, toRow)` in local (panel-relative) coordinates.
   */
  public static void roundedSpans(
      int width, int height, float radius, int fromRow, int toRow, SpanSink sink) {
    radius = Math.min(radius, Math.min(width, height) / 2f);
    // Rows are clipped to both the requested band and the shape height; an empty range emits
    // nothing.
    for (int row = Math.max(0, fromRow); row < Math.min(height, toRow); row++) {
      float lo = Math.min(inset(row, height, radius), inset(row + 1, height, radius));
      float hi = Math.max(inset(row, height, radius), inset(row + 1, height, radius));
      int full = (int) Math.ceil(hi);
      int edge = (int) Math.floor(lo);
      if (width - 2 * full > 0) sink.span(full, row, width - 2 * full, 1f);
      for (int px = edge; px < full; px++) {
        float c = coverage(px, row, width, height, radius);
        if (c <= 0.01f) continue;
        sink.span(px, row, 1, c);
        sink.span(width - 1 - px, row, 1, c);
      }
    }
  }

  /** Emits one horizontal coverage span for {@link MapShape#roundedSpans}. */
  @FunctionalInterface
  public interface SpanSink {
    void span(int x, int y, int width, float coverage);
  }

  /** True if a point lies inside a rounded square inset by `margin`. */
  public static boolean inside(float px, float py, int x, int y, int size, float radius, float margin) {
    float x0 = x + margin;
    float y0 = y + margin;
    float x1 = x + size - margin;
    float y1 = y + size - margin;
    if (px < x0 || py < y0 || px > x1 || py > y1) return false;
    // The shrunken radius never drops below zero; a margin above the radius reduces it to a plain
    // box test.
    float rr = Math.max(0f, Math.min(radius, size / 2f) - margin);
    float cx = Mth.clamp(px, x0 + rr, x1 - rr);
    float cy = Mth.clamp(py, y0 + rr, y1 - rr);
    float dx = px - cx;
    float dy = py - cy;
    // The small epsilon keeps points exactly on the arc inside despite float error.
    return dx * dx + dy * dy <= rr * rr + 0.001f;
  }
}
