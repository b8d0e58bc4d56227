/*
 * Draws rounded GUI rectangles (solid fills, per-pixel gradients, strokes and a two-colour rim) by
 * pairing flat fills for the straight parts with quadrants of a generated circle texture for the
 * corners. Each public draw clamps the radius, asks mask for a texture matching that radius and
 * stroke width, and draws square shapes when no texture comes back. The shared disabled flag is
 * set by the first failure in texture creation or drawing. After that, mask returns null, so every
 * later call takes the square path. The MASKS cache maps radius and stroke width to registered
 * texture ids and is only ever added to.
 */
package dorneno.ddrx.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;

/** Anti-aliased rounded fills that degrade to flat rectangles if rendering them fails. */
public final class SmoothSurface {
  public static final int DEFAULT_RADIUS = 8, MAX_RADIUS = 24;
  /**
   * Mask texels per GUI unit on each axis, so a radius-8 mask is 64×64 texels.
   */
  private static final int SCALE = 4;
  /**
   * Keyed by r * SCALE + t. The key is unique per pair because t is clamped to at most 3, below
   * SCALE: r=8,t=1 gives 33, and r=9,t=0 gives 36.
   */
  private static final Map<Integer, Identifier> MASKS = new HashMap<>();
  private static volatile boolean disabled;

  private SmoothSurface() {
  }

  public static boolean available() {
    return !disabled;
  }

  public static void disable(Throwable error) {
    // Only the first error is logged and noted; later calls return at once.
    if (disabled) return;
    disabled = true;
    DorneNo.LOGGER.warn("[DorneNo] Smooth corners failed; falling back to square surfaces", error);
    DiagnosticsLog.note("Smooth corners disabled after error: " + error);
  }

  /** thickness == 0 means a filled circle; otherwise a stroke of that width along the circle's edge. */
  private static Identifier mask(int r, int thickness) {
    if (disabled) return null;
    int t = Mth.clamp(thickness, 0, 3);
    int key = r * SCALE + t;
    Identifier cached = MASKS.get(key);
    if (cached != null) return cached;
    // The texture holds the whole circle, 2r GUI units across. Callers blit one quadrant or a
    // one-texel-wide slice of it.
    int side = r * SCALE * 2;
    NativeImage image = null;
    try {
      image = new NativeImage(side, side, false);
      for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) {
        // d is the distance, in GUI units, from the texel centre to the circle centre (r, r).
        double d = Math.hypot((x + .5) / (double) SCALE - r, (y + .5) / (double) SCALE - r);
        // Coverage is 1 inside the circle and 0 outside, ramping over about half a unit at the
        // rim, which gives the anti-aliased edge.
        double coverage = Mth.clamp((r - d) * 2 + .5, 0, 1);
        // For a stroke, this second ramp removes everything closer than r - t to the centre,
        // leaving a ring t units wide.
        if (t > 0) coverage *= Mth.clamp((d - (r - t)) * 2 + .5, 0, 1);
        // The mask is white with alpha as coverage, so the colour passed to blit tints it.
        image.setPixelABGR(x, y, ((int) Math.round(255 * coverage) << 24) | 0xFFFFFF);
      }
      Identifier id = DorneNo.id("dynamic/smooth_surface_" + r + "_" + t);
      Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(() -> "DorneNo CloudClient title video", image));
      // Once registered, the image belongs to the texture; clearing the local keeps the catch from
      // closing it.
      image = null;
      MASKS.put(key, id);
      return id;
    } catch (RuntimeException | LinkageError error) {
      if (image != null) image.close();
      disable(error);
      return null;
    }
  }

  private static int radius(int x1, int y1, int x2, int y2, int requested) {
    // The radius is capped at MAX_RADIUS and at half the shorter side. A 30×10 box asking for 8
    // gets 5, and an inverted box gets 0.
    return Math.max(0, Math.min(Math.min(requested, MAX_RADIUS), Math.min(x2 - x1, y2 - y1) / 2));
  }

  public static void fill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color, CornerMask m) {
    fill(g, x1, y1, x2, y2, DEFAULT_RADIUS, color, m);
  }

  public static void fill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int radius, int color, CornerMask m) {
    // Empty or inverted boxes and fully transparent colours draw nothing.
    if (x2 <= x1 || y2 <= y1 || color >>> 24 == 0) return;
    int r = radius(x1, y1, x2, y2, radius);
    Identifier tex = r < 1 ? null : mask(r, 0);
    if (tex == null) {
      g.fill(x1, y1, x2, y2, color);
      return;
    }
    try {
      // The centre column spans the full height, and the two side columns fill between the
      // corners, leaving four r×r corner squares.
      g.fill(x1 + r, y1, x2 - r, y2, color);
      g.fill(x1, y1 + r, x1 + r, y2 - r, color);
      g.fill(x2 - r, y1 + r, x2, y2 - r, color);
      // The u and v values (0 or 1) pick which quadrant of the circle texture, and which side,
      // each corner uses.
      corner(g, tex, x1, y1, r, 0, 0, color, m.topLeft(), 0);
      corner(g, tex, x2 - r, y1, r, 1, 0, color, m.topRight(), 0);
      corner(g, tex, x1, y2 - r, r, 0, 1, color, m.bottomLeft(), 0);
      corner(g, tex, x2 - r, y2 - r, r, 1, 1, color, m.bottomRight(), 0);
    } catch (RuntimeException | LinkageError error) {
      disable(error);
      g.fill(x1, y1, x2, y2, color);
    }
  }

  private static void corner(GuiGraphicsExtractor g, Identifier tex, int x, int y, int r,
                             int u, int v, int color, boolean rounded, int thickness) {
    if (!rounded) {
      if (thickness == 0) {
        g.fill(x, y, x + r, y + r, color);
      } else {
        // For a square stroked corner this draws an L shape. For top-left with r=8 and t=2: a bar
        // from y to y+2 across the full width, then a bar from x to x+2 covering y+2 to y+8.
        int t = Math.min(r, thickness);
        int yy = v == 0 ? y : y + r - t;
        g.fill(x, yy, x + r, yy + t, color);
        g.fill(u == 0 ? x : x + r - t, v == 0 ? y + t : y, u == 0 ? x + t : x + r, v == 0 ? y + r : y + r - t, color);
      }
      return;
    }
    int q = r * SCALE, side = q * 2;
    // The q×q texel quadrant is scaled down onto an r×r screen square.
    g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, u * q, v * q, r, r, q, q, side, side, color);
  }

  public static void gradient(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int start, int end, boolean horizontal, boolean animated, CornerMask m) {
    gradient(g, x1, y1, x2, y2, DEFAULT_RADIUS, start, end, horizontal, animated, m);
  }

  public static void gradient(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int radius, int start, int end, boolean horizontal, boolean animated, CornerMask m) {
    int span = horizontal ? x2 - x1 : y2 - y1;
    // The span check covers the axis used for stepping; the other two checks reject boxes that are
    // empty on the other axis.
    if (span <= 0 || x2 <= x1 || y2 <= y1) return;
    int r = radius(x1, y1, x2, y2, radius);
    Identifier tex = r < 1 ? null : mask(r, 0);
    // Without a mask, r=0 makes gradientStrips draw plain one-pixel strips.
    if (tex == null) r = 0;
    try {
      gradientStrips(g, tex, x1, y1, x2, y2, r, span, start, end, horizontal, animated, m);
    } catch (RuntimeException | LinkageError error) {
      disable(error);
      gradientStrips(g, null, x1, y1, x2, y2, 0, span, start, end, horizontal, animated, m);
    }
  }

  private static void gradientStrips(GuiGraphicsExtractor g, Identifier tex, int x1, int y1, int x2, int y2, int r,
                                     int span, int start, int end, boolean horizontal, boolean animated, CornerMask m) {
    int q = r * SCALE, side = q * 2;
    for (int i = 0; i < span; i++) {
      // Each strip gets its own colour from the strip's screen coordinate and its fraction along
      // the span, i / (span - 1). With span 1 the divisor is clamped to 1, so the fraction is 0.
      int color = ColorUtil.gradientSample(start, end, GradientSpan.t(horizontal ? x1 + i : y1 + i, horizontal, i / (float) Math.max(1, span - 1)), animated);
      // Because r is at most half the span, the first r and the last r strips never overlap. Near
      // is tested first anyway.
      boolean near = i < r, far = i >= span - r;
      if (r == 0 || !(near || far)) {
        if (horizontal) g.fill(x1 + i, y1, x1 + i + 1, y2, color); else g.fill(x1, y1 + i, x2, y1 + i + 1, color);
        continue;
      }
      // For a far strip, the texture column comes from the right or bottom half. With r=8, span 50
      // and i=45, offset is 3 and uv is (8 + 3) * 4 = 44.
      int offset = near ? i : i - (span - r);
      int half = near ? 0 : 1;
      float uv = (half * r + offset) * SCALE;
      if (horizontal) {
        g.fill(x1 + i, y1 + r, x1 + i + 1, y2 - r, color);
        boolean top = near ? m.topLeft() : m.topRight();
        boolean bottom = near ? m.bottomLeft() : m.bottomRight();
        // Each corner end of the strip is a one-pixel slice of the mask, SCALE texels wide, or a
        // flat fill when that corner is square.
        if (top) g.blit(RenderPipelines.GUI_TEXTURED, tex, x1 + i, y1, uv, 0, 1, r, SCALE, q, side, side, color); else g.fill(x1 + i, y1, x1 + i + 1, y1 + r, color);
        if (bottom) g.blit(RenderPipelines.GUI_TEXTURED, tex, x1 + i, y2 - r, uv, q, 1, r, SCALE, q, side, side, color); else g.fill(x1 + i, y2 - r, x1 + i + 1, y2, color);
      } else {
        g.fill(x1 + r, y1 + i, x2 - r, y1 + i + 1, color);
        boolean left = near ? m.topLeft() : m.bottomLeft();
        boolean right = near ? m.topRight() : m.bottomRight();
        if (left) g.blit(RenderPipelines.GUI_TEXTURED, tex, x1, y1 + i, 0, uv, r, 1, q, SCALE, side, side, color); else g.fill(x1, y1 + i, x1 + r, y1 + i + 1, color);
        if (right) g.blit(RenderPipelines.GUI_TEXTURED, tex, x2 - r, y1 + i, q, uv, r, 1, q, SCALE, side, side, color); else g.fill(x2 - r, y1 + i, x2, y1 + i + 1, color);
      }
    }
  }

  /** A rounded rectangular border, drawn as four corner strokes plus straight edge strips. */
  public static void outline(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2,
                             int color, int thickness, CornerMask m, boolean top, boolean bottom, boolean left, boolean right) {
    outline(g, x1, y1, x2, y2, DEFAULT_RADIUS, color, thickness, m, top, bottom, left, right);
  }

  public static void outline(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int radius,
                             int color, int thickness, CornerMask m, boolean top, boolean bottom, boolean left, boolean right) {
    if (x2 <= x1 || y2 <= y1 || color >>> 24 == 0) return;
    int r = radius(x1, y1, x2, y2, radius);
    // The stroke width is kept within 1–3, matching the widths mask can build.
    int t = Mth.clamp(thickness, 1, 3);
    Identifier tex = r < 1 ? null : mask(r, t);
    if (tex == null) {
      squareOutline(g, x1, y1, x2, y2, color, t, top, bottom, left, right);
      return;
    }
    try {
      // Edge strips stop r short of each end; edgeCorner covers the corner squares.
      if (top) g.fill(x1 + r, y1, x2 - r, y1 + t, color);
      if (bottom) g.fill(x1 + r, y2 - t, x2 - r, y2, color);
      if (left) g.fill(x1, y1 + r, x1 + t, y2 - r, color);
      if (right) g.fill(x2 - t, y1 + r, x2, y2 - r, color);
      edgeCorner(g, tex, x1, y1, r, 0, 0, color, m.topLeft(), t, top, left);
      edgeCorner(g, tex, x2 - r, y1, r, 1, 0, color, m.topRight(), t, top, right);
      edgeCorner(g, tex, x1, y2 - r, r, 0, 1, color, m.bottomLeft(), t, bottom, left);
      edgeCorner(g, tex, x2 - r, y2 - r, r, 1, 1, color, m.bottomRight(), t, bottom, right);
    } catch (RuntimeException | LinkageError error) {
      disable(error);
      squareOutline(g, x1, y1, x2, y2, color, t, top, bottom, left, right);
    }
  }

  /**
   * A one-pixel outline colour-graded from top to bottom, with each corner drawn in a blend
   * of the adjoining colours.
   */
  public static void rimGradient(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int radius,
                                 int top, int bottom, CornerMask m) {
    // Nothing is drawn only when both colours have zero alpha.
    if (x2 <= x1 || y2 <= y1 || (top | bottom) >>> 24 == 0) return;
    // Prefer GlassRim; fall back to the mask-based rim when it does not draw.
    if (GlassRim.draw(g, x1, y1, x2, y2, radius, top, bottom, 0, m)) return;
    int r = radius(x1, y1, x2, y2, radius);
    Identifier tex = r < 1 ? null : mask(r, 1);
    // Without a mask, solid top and bottom rows are drawn, plus side gradients between them when
    // at least one row lies between.
    if (tex == null) {
      g.fill(x1, y1, x2, y1 + 1, top);
      g.fill(x1, y2 - 1, x2, y2, bottom);
      if (y2 - 1 > y1 + 1) {
        g.fillGradient(x1, y1 + 1, x1 + 1, y2 - 1, top, bottom);
        g.fillGradient(x2 - 1, y1 + 1, x2, y2 - 1, top, bottom);
      }
      return;
    }
    try {
      // The upper and lower colours are the top-to-bottom blend at heights r and h - r. With h=40
      // and r=8 the fractions are 0.2 and 0.8, so the side gradients continue the overall ramp.
      float h = Math.max(1, y2 - y1);
      int upper = mixArgb(top, bottom, r / h);
      int lower = mixArgb(top, bottom, (h - r) / h);
      g.fill(x1 + r, y1, x2 - r, y1 + 1, top);
      g.fill(x1 + r, y2 - 1, x2 - r, y2, bottom);
      if (y2 - r > y1 + r) {
        g.fillGradient(x1, y1 + r, x1 + 1, y2 - r, upper, lower);
        g.fillGradient(x2 - 1, y1 + r, x2, y2 - r, upper, lower);
      }
      // Each corner arc takes one colour, halfway between the edge colour and where the side
      // gradient begins or ends.
      int topCorner = mixArgb(top, upper, 0.5F), bottomCorner = mixArgb(lower, bottom, 0.5F);
      edgeCorner(g, tex, x1, y1, r, 0, 0, topCorner, m.topLeft(), 1, true, true);
      edgeCorner(g, tex, x2 - r, y1, r, 1, 0, topCorner, m.topRight(), 1, true, true);
      edgeCorner(g, tex, x1, y2 - r, r, 0, 1, bottomCorner, m.bottomLeft(), 1, true, true);
      edgeCorner(g, tex, x2 - r, y2 - r, r, 1, 1, bottomCorner, m.bottomRight(), 1, true, true);
    } catch (RuntimeException | LinkageError error) {
      disable(error);
      // On failure, this redraws as a square one-pixel outline in the top colour only.
      squareOutline(g, x1, y1, x2, y2, top, 1, true, true, true, true);
    }
  }

  public static int mixArgb(int a, int b, float t) {
    // Channels are interpolated separately with t clamped to 0–1. Mixing 0xFF000000 and 0xFFFFFFFF
    // at 0.5 rounds 127.5 to 128, giving 0xFF808080.
    t = Mth.clamp(t, 0, 1);
    int aa = a >>> 24, ar = a >> 16 & 255, ag = a >> 8 & 255, ab = a & 255;
    int ba = b >>> 24, br = b >> 16 & 255, bg = b >> 8 & 255, bb = b & 255;
    return (Math.round(aa + (ba - aa) * t) << 24) | (Math.round(ar + (br - ar) * t) << 16)
      | (Math.round(ag + (bg - ag) * t) << 8) | Math.round(ab + (bb - ab) * t);
  }

  private static void squareOutline(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2,
                                    int color, int t, boolean top, boolean bottom, boolean left, boolean right) {
    // Thickness is capped at half the shorter side; a zero cap, as in a one-pixel-high box, draws
    // nothing.
    t = Math.min(t, Math.min(x2 - x1, y2 - y1) / 2);
    if (t <= 0) return;
    if (top) g.fill(x1, y1, x2, y1 + t, color);
    if (bottom) g.fill(x1, y2 - t, x2, y2, color);
    // Side strips are shortened by t where a top or bottom strip exists, so corner pixels are not
    // drawn twice.
    if (left) g.fill(x1, y1 + (top ? t : 0), x1 + t, y2 - (bottom ? t : 0), color);
    if (right) g.fill(x2 - t, y1 + (top ? t : 0), x2, y2 - (bottom ? t : 0), color);
  }

  /**
   * A corner quadrant of a stroke: the arc when both adjoining edges are stroked,
   * otherwise a straight continuation of whichever edge is.
   */
  private static void edgeCorner(GuiGraphicsExtractor g, Identifier tex, int x, int y, int r, int u, int v,
                                 int color, boolean rounded, int t, boolean horizontal, boolean vertical) {
    if (horizontal && vertical) {
      corner(g, tex, x, y, r, u, v, color, rounded, t);
      return;
    }
    // When only one adjoining edge is stroked, that edge is carried straight across the corner
    // square. When neither is, nothing is drawn.
    if (horizontal) g.fill(x, v == 0 ? y : y + r - t, x + r, v == 0 ? y + t : y + r, color);
    if (vertical) g.fill(u == 0 ? x : x + r - t, y, u == 0 ? x + t : x + r, y + r, color);
  }
}
