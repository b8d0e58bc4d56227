package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.ui.UiPalette;

/**
 * Draws shared overlay module backgrounds in frosted glass or frosted gradient, honoring style
 * appearance and border/outline choices.
 *
 * <p>In stacks, a panel's rim stroke runs only along the parts of its edges that no neighbor
 * covers, so the visible outline traces the stack's outer perimeter.
 */
public final class PanelRenderer {
  private static final int CORNER_RADIUS = -8;
  private static final int JUNCTION_GRADIENT_PX = 28;
  public static final int DEFAULT_PANEL_COLOR = 0xC0101418;

  private PanelRenderer() {}

  /** Draws every panel background: solo panels first, then each stack sorted top to bottom. */
  public static void drawAllBackgrounds(
      GuiGraphicsExtractor gfx, List<OverlayPanelLayout.DrawState> states, boolean blurEnabled) {
    Map<Integer, List<OverlayPanelLayout.DrawState>> stacks = new LinkedHashMap<>();
    List<OverlayPanelLayout.DrawState> solo = new ArrayList<>();
    for (OverlayPanelLayout.DrawState state : states) {
      if (state.inStack()) {
        // Stacks are keyed by stackId in first-seen order, so stacks draw in the order their first
        // member appears in states. Solo panels keep their input order.
        stacks.computeIfAbsent(state.stackId(), id -> new ArrayList<>()).add(state);
      } else {
        solo.add(state);
      }
    }

    for (OverlayPanelLayout.DrawState state : solo) {
      drawSoloPanel(gfx, state);
    }
    for (List<OverlayPanelLayout.DrawState> stack : stacks.values()) {
      // Sorting each stack by top edge makes its panels draw top to bottom. Later segments paint
      // over earlier ones where they touch, so the lower panel's junction gradient lands on top.
      stack.sort(Comparator.comparingInt(s -> s.entry().y1()));
      drawStackBackground(gfx, stack);
    }
  }

  public static void drawPanel(
      GuiGraphicsExtractor gfx, OverlayPanelLayout.DrawState state, boolean blurEnabled) {
    if (state.inStack()) {
      // A stacked panel drawn alone would skip the neighbor-aware corners, gradients and rim, so
      // this overload draws nothing for it.
      return; // stacks handled by drawAllBackgrounds
    }
    drawSoloPanel(gfx, state);
  }

  public static void drawPanel(
      GuiGraphicsExtractor gfx,
      int x1,
      int y1,
      int x2,
      int y2,
      ModuleConfig cfg,
      boolean blurEnabled) {
    drawPanel(gfx, x1, y1, x2, y2, cfg, blurEnabled, CornerMask.ALL);
  }

  public static void drawPanel(
      GuiGraphicsExtractor gfx,
      int x1,
      int y1,
      int x2,
      int y2,
      ModuleConfig cfg,
      boolean blurEnabled,
      CornerMask corners) {
    // A null mask is treated as all corners rounded.
    drawPanelFromConfig(gfx, x1, y1, x2, y2, cfg, corners != null ? corners : CornerMask.ALL);
  }

  /** Fills a plain (non-frosted) rectangle with square corners in a single call. */
  public static void drawPlainPanel(
      GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int color) {
    // Anything under 3px on either axis, or with zero alpha, is skipped. For example, 0x00FFFFFF
    // has alpha 0 and draws nothing.
    if (x2 - x1 < 3 || y2 - y1 < 3 || (color >>> 24) == 0) {
      return;
    }
    PerformanceSurface.fill(gfx, x1, y1, x2, y2, 0, color, CornerMask.ALL);
  }

  private static void drawSoloPanel(GuiGraphicsExtractor gfx, OverlayPanelLayout.DrawState state) {
    OverlayPanelLayout.PanelEntry entry = state.entry();
    // An empty entry, or a module that opts out of the panel background, gets no background. A
    // null module still draws.
    if (entry.isEmpty()
        || (entry.module() != null && !entry.module().usesPanelBackground())) {
      return;
    }
    drawPanelFromConfig(
        gfx, entry.x1(), entry.y1(), entry.x2(), entry.y2(),
        state.panelStyleConfig(), state.cornerMask());
  }

  private static void drawStackBackground(
      GuiGraphicsExtractor gfx, List<OverlayPanelLayout.DrawState> stack) {
    ModuleConfig leadCfg = stack.get(0).panelStyleConfig();
    Runnable segments = () -> {
      for (int i = 0; i < stack.size(); i++) {
        drawStackSegment(gfx, stack, i);
      }
    };
    // With the style override on and a gradient lead style, one gradient span covers the stack's
    // bounding box, so the gradient runs across all segments instead of restarting in each panel.
    // The lead is the topmost panel after sorting.
    if (ConfigManager.get().differentStyleOverride
        && leadCfg.backgroundMode.isGradient()) {
      // The bounds start at the opposite int extremes so the first panel's edges always replace
      // them. The stack is never empty because every group holds at least one state.
      int hx1 = Integer.MAX_VALUE, hy1 = Integer.MAX_VALUE;
      int hx2 = Integer.MIN_VALUE, hy2 = Integer.MIN_VALUE;
      for (OverlayPanelLayout.DrawState s : stack) {
        hx1 = Math.min(hx1, s.entry().x1());
        hy1 = Math.min(hy1, s.entry().y1());
        hx2 = Math.max(hx2, s.entry().x2());
        hy2 = Math.max(hy2, s.entry().y2());
      }
      GradientSpan.run(hx1, hy1, hx2, hy2, segments);
    } else {
      segments.run();
    }
  }

  private static void drawStackSegment(
      GuiGraphicsExtractor gfx, List<OverlayPanelLayout.DrawState> stack, int index) {
    OverlayPanelLayout.DrawState state = stack.get(index);
    OverlayPanelLayout.PanelEntry entry = state.entry();
    ModuleConfig cfg = state.panelStyleConfig();
    // The mask is computed before any drawing. A size step keeps the rounded corners, so the wider
    // panel's corners stay visible where it overhangs the narrower one.
    CornerMask mask = stackJoinMask(state, hasSizeStepWithNeighbor(stack, index));
    drawFrostedSegment(covered(stack, index), gfx, entry.x1(), entry.y1(),
        entry.x2(), entry.y2(), resolveColor(cfg), mask,
        state.connectedAbove(), state.connectedBelow(), state.connectedLeft(),
        state.connectedRight(), cfg);
    // Junction gradients are drawn after the segment fill, so the fill does not cover them.
    applyNeighborGradients(gfx, stack, index, entry);
  }

  /**
   * Flattens the corners on each connected side, unless the panel steps in size against a
   * neighbor, in which case the original corner mask is kept.
   */
  private static CornerMask stackJoinMask(OverlayPanelLayout.DrawState state,
      boolean stepped) {
    CornerMask mask = state.cornerMask();
    if (stepped) {
      return mask;
    }
    if (state.connectedLeft()) {
      mask = mask.withLeftFlat();
    }
    if (state.connectedRight()) {
      mask = mask.withRightFlat();
    }
    if (state.connectedAbove()) {
      mask = mask.withTopFlat();
    }
    if (state.connectedBelow()) {
      mask = mask.withBottomFlat();
    }
    return mask;
  }

  /**
   * Blend touching panel edges toward the color of the neighbor above and to the left, so a
   * stack does not show hard rectangular seams where panel colors differ.
   */
  private static void applyNeighborGradients(
      GuiGraphicsExtractor gfx,
      List<OverlayPanelLayout.DrawState> stack,
      int index,
      OverlayPanelLayout.PanelEntry entry) {
    OverlayPanelLayout.DrawState state = stack.get(index);
    int color = resolveColor(state.panelStyleConfig());
    if (state.connectedAbove()) {
      OverlayPanelLayout.PanelEntry above = neighborEntry(stack, entry, Direction.ABOVE);
      Integer aboveColor = neighborColor(stack, entry, Direction.ABOVE);
      // Colors are compared with != on Integer and int, which unboxes and compares ARGB values.
      // Equal colors need no blend.
      if (above != null && aboveColor != null && aboveColor != color) {
        int ox1 = Math.max(entry.x1(), above.x1());
        int ox2 = Math.min(entry.x2(), above.x2());
        // The blend spans only the horizontal overlap with the panel above. Panels that merely
        // touch at a corner have no overlap and get no blend.
        if (ox2 > ox1) {
          drawSoftJunctionGradient(gfx, ox1, entry.y1(), ox2, entry.y2(), aboveColor, color);
        }
      }
    }
    if (state.connectedLeft()) {
      OverlayPanelLayout.PanelEntry left = neighborEntry(stack, entry, Direction.LEFT);
      Integer leftColor = neighborColor(stack, entry, Direction.LEFT);
      if (left != null && leftColor != null && leftColor != color) {
        int oy1 = Math.max(entry.y1(), left.y1());
        int oy2 = Math.min(entry.y2(), left.y2());
        if (oy2 > oy1) {
          drawSoftHorizontalGradient(gfx, entry.x1(), oy1, entry.x2(), oy2, leftColor, color);
        }
      }
    }
  }

  /**
   * True when this panel touches a neighbor on an axis and its edges are offset from that
   * neighbor's on the other axis by more than a pixel, i.e. a size step.
   */
  private static boolean hasSizeStepWithNeighbor(
      List<OverlayPanelLayout.DrawState> stack, int index) {
    OverlayPanelLayout.DrawState state = stack.get(index);
    OverlayPanelLayout.PanelEntry cur = state.entry();
    // Edge offsets up to this slack count as aligned, so a 1px rounding difference is not a size
    // step.
    int edgeSlack = 1;
    if (state.connectedAbove() || state.connectedBelow()) {
      for (OverlayPanelLayout.DrawState other : stack) {
        // Other entries are matched by moduleId rather than list index. Two entries that share a
        // moduleId skip each other.
        if (other.entry().moduleId().equals(cur.moduleId())) {
          continue;
        }
        OverlayPanelLayout.PanelEntry o = other.entry();
        if (!spansOverlapHorizontally(cur, o)) {
          continue;
        }
        // The touch window is asymmetric. With cur.y1 = 100, a neighbor whose bottom lies between
        // 84 and 120 counts as adjacent.
        boolean verticalNeighbor =
            (state.connectedAbove()
                    && o.y2() <= cur.y1() + 4 + 16
                    && o.y2() >= cur.y1() - 16)
                || (state.connectedBelow()
                    && cur.y2() <= o.y1() + 4 + 16
                    && cur.y2() >= o.y1() - 16);
        // A step is any horizontal edge offset of 2px or more from a vertical neighbor. For
        // example, x1 values of 10 and 14 differ by 4.
        if (verticalNeighbor && (Math.abs(cur.x1() - o.x1()) > 1 || Math.abs(cur.x2() - o.x2()) > 1)) {
          return true;
        }
      }
    }
    if (state.connectedLeft() || state.connectedRight()) {
      for (OverlayPanelLayout.DrawState other : stack) {
        if (other.entry().moduleId().equals(cur.moduleId())) {
          continue;
        }
        OverlayPanelLayout.PanelEntry o = other.entry();
        if (!spansOverlapVertically(cur, o)) {
          continue;
        }
        boolean horizontalNeighbor =
            (state.connectedLeft() && o.x2() <= cur.x1() + 4 + 16 && o.x2() >= cur.x1() - 16)
                || (state.connectedRight()
                    && cur.x2() <= o.x1() + 4 + 16
                    && cur.x2() >= o.x1() - 16);
        if (horizontalNeighbor && (Math.abs(cur.y1() - o.y1()) > 1 || Math.abs(cur.y2() - o.y2()) > 1)) {
          return true;
        }
      }
    }
    return false;
  }

  private enum Direction {
    ABOVE,
    BELOW,
    LEFT,
    RIGHT
  }

  private static OverlayPanelLayout.PanelEntry neighborEntry(
      List<OverlayPanelLayout.DrawState> stack, OverlayPanelLayout.PanelEntry entry, Direction dir) {
    for (OverlayPanelLayout.DrawState other : stack) {
      if (other.entry().moduleId().equals(entry.moduleId())) {
        continue;
      }
      OverlayPanelLayout.PanelEntry o = other.entry();
      // The first stack member within 20px on the requested side that overlaps on the other axis
      // wins. List order therefore decides which neighbor is returned when several qualify.
      if (dir == Direction.ABOVE
          && Math.abs(o.y2() - entry.y1()) <= 20
          && spansOverlapHorizontally(entry, o)) {
        return o;
      }
      if (dir == Direction.BELOW
          && Math.abs(entry.y2() - o.y1()) <= 20
          && spansOverlapHorizontally(entry, o)) {
        return o;
      }
      if (dir == Direction.LEFT
          && Math.abs(o.x2() - entry.x1()) <= 20
          && spansOverlapVertically(entry, o)) {
        return o;
      }
      if (dir == Direction.RIGHT
          && Math.abs(entry.x2() - o.x1()) <= 20
          && spansOverlapVertically(entry, o)) {
        return o;
      }
    }
    return null;
  }

  private static Integer neighborColor(
      List<OverlayPanelLayout.DrawState> stack, OverlayPanelLayout.PanelEntry entry, Direction dir) {
    OverlayPanelLayout.PanelEntry n = neighborEntry(stack, entry, dir);
    if (n == null) {
      return null;
    }
    // The color is looked up by moduleId again, so the first state with the neighbor's id supplies
    // it.
    for (OverlayPanelLayout.DrawState other : stack) {
      if (other.entry().moduleId().equals(n.moduleId())) {
        return resolveColor(other.panelStyleConfig());
      }
    }
    return null;
  }

  private static boolean spansOverlapHorizontally(OverlayPanelLayout.PanelEntry a, OverlayPanelLayout.PanelEntry b) {
    // The overlap test is strict. Spans that only share an endpoint, such as [0,10] and [10,20],
    // give 0 and do not overlap.
    return Math.min(a.x2(), b.x2()) - Math.max(a.x1(), b.x1()) > 0;
  }

  private static boolean spansOverlapVertically(OverlayPanelLayout.PanelEntry a, OverlayPanelLayout.PanelEntry b) {
    return Math.min(a.y2(), b.y2()) - Math.max(a.y1(), b.y1()) > 0;
  }

  /** Per-side spans of a segment's edges that are covered by touching neighbors. */
  private record Covered(List<int[]> top, List<int[]> bottom,
      List<int[]> left, List<int[]> right) {
    boolean any() {
      return !top.isEmpty() || !bottom.isEmpty() || !left.isEmpty() || !right.isEmpty();
    }
  }

  private static Covered covered(List<OverlayPanelLayout.DrawState> stack, int index) {
    OverlayPanelLayout.PanelEntry a = stack.get(index).entry();
    Covered c = new Covered(new ArrayList<>(), new ArrayList<>(),
        new ArrayList<>(), new ArrayList<>());
    for (int i = 0; i < stack.size(); i++) {
      if (i == index) {
        continue;
      }
      OverlayPanelLayout.PanelEntry b = stack.get(i).entry();
      int ox1 = Math.max(a.x1(), b.x1());
      int ox2 = Math.min(a.x2(), b.x2());
      int oy1 = Math.max(a.y1(), b.y1());
      int oy2 = Math.min(a.y2(), b.y2());
      if (ox2 > ox1) {
        // Edges within 2px of each other count as flush. The covered span is the shared range on
        // the other axis.
        if (Math.abs(b.y1() - a.y2()) <= 2) {
          c.bottom().add(new int[]{ox1, ox2});
        }
        if (Math.abs(b.y2() - a.y1()) <= 2) {
          c.top().add(new int[]{ox1, ox2});
        }
      }
      if (oy2 > oy1) {
        if (Math.abs(b.x1() - a.x2()) <= 2) {
          c.right().add(new int[]{oy1, oy2});
        }
        if (Math.abs(b.x2() - a.x1()) <= 2) {
          c.left().add(new int[]{oy1, oy2});
        }
      }
    }
    return c;
  }

  /** Draw the parts of a side outside its covered spans as solid strips. */
  private static void sidePieces(GuiGraphicsExtractor gfx, List<int[]> covered, int from,
      int to, boolean horizontal, int edge, int thickness, int color) {
    int at = from;
    // The spans are copied before sorting so the Covered lists keep their original order.
    List<int[]> spans = new ArrayList<>(covered);
    spans.sort(Comparator.comparingInt(sp -> sp[0]));
    for (int[] sp : spans) {
      // A gap is drawn from the cursor up to the next span's start, clipped to the side's end.
      int end = Math.min(to, sp[0]);
      if (end > at) {
        if (horizontal) {
          gfx.fill(at, edge, end, edge + thickness, color);
        } else {
          gfx.fill(edge, at, edge + thickness, end, color);
        }
      }
      // The cursor only moves forward, so overlapping or nested spans never cause a gap to be
      // drawn twice.
      at = Math.max(at, sp[1]);
    }
    if (to > at) {
      if (horizontal) {
        gfx.fill(at, edge, to, edge + thickness, color);
      } else {
        gfx.fill(edge, at, edge + thickness, to, color);
      }
    }
  }

  /**
   * Side-aware stack rim: uncovered sides and the corner arcs go through the regular outline,
   * while each covered side is drawn piece by piece around its covered spans, so an edge flush
   * against a neighbor draws nothing there.
   */
  private static void sideAwareOutline(
      GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int color, int thickness,
      CornerMask mask, Covered cov) {
    // The regular outline draws only the sides that are fully uncovered, plus the corner arcs.
    // Covered sides are left to sidePieces.
    PerformanceSurface.outline(
        gfx, x1, y1, x2, y2, radius, color, thickness, mask,
        cov.top().isEmpty(), cov.bottom().isEmpty(), cov.left().isEmpty(), cov.right().isEmpty());
    // CORNER_RADIUS is negative, so the absolute value is used to inset covered sides past any
    // rounded corner. A flat corner has no inset.
    int r = Math.abs(radius);
    if (!cov.top().isEmpty()) {
      // The inset keeps the strips from overlapping the corner arcs that the outline already drew.
      sidePieces(gfx, cov.top(), x1 + (mask.topLeft() ? r : 0), x2 - (mask.topRight() ? r : 0),
          true, y1, thickness, color);
    }
    if (!cov.bottom().isEmpty()) {
      sidePieces(gfx, cov.bottom(), x1 + (mask.bottomLeft() ? r : 0),
          x2 - (mask.bottomRight() ? r : 0), true, y2 - thickness, thickness, color);
    }
    if (!cov.left().isEmpty()) {
      sidePieces(gfx, cov.left(), y1 + (mask.topLeft() ? r : 0), y2 - (mask.bottomLeft() ? r : 0),
          false, x1, thickness, color);
    }
    if (!cov.right().isEmpty()) {
      sidePieces(gfx, cov.right(), y1 + (mask.topRight() ? r : 0),
          y2 - (mask.bottomRight() ? r : 0), false, x2 - thickness, thickness, color);
    }
  }

  private static void drawFrostedSegment(
      Covered cov, GuiGraphicsExtractor gfx,
      int x1,
      int y1, int x2, int y2, int color, CornerMask mask, boolean connectedAbove, boolean connectedBelow, boolean connectedLeft, boolean connectedRight, ModuleConfig cfg) {
    // A segment with zero or negative height is skipped before any GPU submission.
    if (y1 >= y2) return;
    boolean connected =
        connectedAbove || connectedBelow || connectedLeft || connectedRight;
    // A positive radius goes to the blur submit and the rim. The fill, gradient and outline calls
    // receive the signed CORNER_RADIUS unchanged.
    int radius = Math.abs(CORNER_RADIUS);
    // Glass body: blurred backdrop with the palette's backdrop params and sheen.
    boolean blurred = FrostedGpu.submit(gfx, x1, y1, x2, y2, radius, mask,
        dorneno.ddrx.client.ui.UiPalette.moduleBackdropParams(),
        dorneno.ddrx.client.ui.UiPalette.moduleBackdropSheen());
    // Without the backdrop blur the frosted tint is nearly invisible, so use the theme's
    // fallback surface color instead.
    if (!blurred
        && color == dorneno.ddrx.client.ui.UiPalette.moduleFrostedTint(cfg)) {
      // The fallback only replaces the default tint. A custom or gradient color passes through
      // even without blur.
      color = dorneno.ddrx.client.ui.UiPalette.moduleFrostedFallback(cfg);
    }
    if (cfg.backgroundMode.isGradient()) {
      // The gradient draws from the config colors, so the color computed above only affects the
      // non-gradient fill.
      PerformanceSurface.gradient(gfx, x1, y1, x2, y2, CORNER_RADIUS,
          cfg.customBackgroundColor, cfg.gradientEndColor, cfg.gradientHorizontal,
          cfg.backgroundMode == BackgroundMode.GRADIENT_ANIMATED, mask);
    } else {
      PerformanceSurface.fill(gfx, x1, y1, x2, y2, CORNER_RADIUS, color, mask);
    }
    int outlineColor = cfg.outlineColor;
    int outlineThickness = Math.round(cfg.outlineThickness);
    // An outline needs to be enabled, a nonzero color and a rounded thickness of at least 1. For
    // example, a thickness of 0.4 rounds to 0 and draws nothing.
    boolean hasOutline = cfg.outlineEnabled && outlineColor != 0 && outlineThickness > 0;
    if (connected) {
      if (cov != null && cov.any()) {
        // With no configured outline, the rim uses the glass top color at 1px so the stack's outer
        // perimeter still reads as one shape.
        int rimColor = hasOutline ? outlineColor : dorneno.ddrx.client.ui.UiPalette.moduleGlassRimTop();
        sideAwareOutline(gfx, x1, y1, x2, y2, CORNER_RADIUS, rimColor,
            Math.max(1, hasOutline ? outlineThickness : 1), mask, cov);
      } else if (hasOutline) {
        PerformanceSurface.outline(gfx, x1, y1, x2, y2, CORNER_RADIUS, outlineColor,
            outlineThickness, mask, !connectedAbove, !connectedBelow, !connectedLeft, !connectedRight);
      }
      // Connected segments return here and never get the standalone glint rim.
      return;
    }

    // Standalone glass rim: gradient stroke with a top glint band, falling back to the
    // SmoothSurface rim gradient when GlassRim does not draw.
    int top;
    int bottom;
    if (hasOutline) {
      // The alpha scaling keeps the outline's RGB. At alpha 0x80 (128), the top becomes 205 and
      // the bottom becomes 45.
      int alpha = outlineColor >>> 24;
      int rgb = outlineColor & 0xFFFFFF;
      // The top alpha is capped at 255 so the shift cannot spill into a larger value.
      top = Math.min(255, Math.round(alpha * 1.6f)) << 24 | rgb; // brighter top = glint
      bottom = Math.round(alpha * 0.35f) << 24 | rgb; // fainter at bottom
    } else {
      top = dorneno.ddrx.client.ui.UiPalette.moduleGlassRimTop();
      bottom = dorneno.ddrx.client.ui.UiPalette.moduleGlassRimBottom();
    }
    // Panels shorter than 12px skip the glint band.
    int sheen = (y2 - y1) >= 12 ? dorneno.ddrx.client.ui.UiPalette.moduleGlassSheen() : 0;
    // SmoothSurface draws the rim only when GlassRim reports that it drew nothing.
    if (!GlassRim.draw(gfx, x1, y1, x2, y2, radius, top, bottom, sheen, mask)) {
      SmoothSurface.rimGradient(gfx, x1, y1, x2, y2, radius, top, bottom, mask);
    }
  }

  /** Draws a standalone panel filled from its module's background config (rounded, themed). */
  private static void drawPanelFromConfig(
      GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, ModuleConfig cfg, CornerMask mask) {
    BackgroundMode mode = cfg.backgroundMode;
    // Mode NONE, or a size under 3px on either axis, draws nothing.
    if (mode == BackgroundMode.NONE || x2 - x1 < 3 || y2 - y1 < 3) {
      return;
    }
    int color = resolveColor(cfg);
    // A transparent color still draws in gradient modes, because the gradient uses its own start
    // and end colors.
    if ((color >>> 24) == 0 && !mode.isGradient()) {
      return; // fully transparent background with no gradient to show
    }
    // A null Covered and no connected sides send a standalone panel down the full glass-rim path.
    drawFrostedSegment(null, gfx, x1, y1, x2, y2, color, mask, false, false, false, false, cfg);
  }

  /**
   * Blend a short vertical fillet at a junction between two connected panels: the upper panel's
   * color at the top, the lower panel's color at the bottom.
   */
  private static void drawSoftJunctionGradient(
      GuiGraphicsExtractor gfx,
      int x1,
      int y1,
      int x2,
      int y2,
      int upperColor,
      int lowerColor) {
    int overlapL = x1;
    int overlapR = x2;
    // The fillet is half the span, clamped to 4–28px. For a 20px tall panel it is 10 rows, and for
    // 100px it stops at 28.
    int gradH = Math.min(JUNCTION_GRADIENT_PX, Math.max(4, (y2 - y1) / 2));
    for (int row = 0; row < gradH; row++) {
      // The denominator is at least 1, so a one-row fillet would not divide by zero.
      float t = (float) row / Math.max(1, gradH - 1);
      // Smoothstep eases both ends of the blend. For example, t = 0.5 stays 0.5, and t = 0.25
      // becomes 0.15625.
      t = t * t * (3f - 2f * t);
      gfx.fill(
          overlapL,
          y1 + row,
          overlapR,
          y1 + row + 1,
          ColorUtil.lerpArgb(upperColor, lowerColor, t));
    }
  }

  /**
   * Blend a short horizontal fillet at a junction between two side-by-side panels: the left
   * panel's color at the left, the right panel's color at the right. Mirrors
   * {@link #drawSoftJunctionGradient}.
   */
  private static void drawSoftHorizontalGradient(
      GuiGraphicsExtractor gfx,
      int x1,
      int y1,
      int x2,
      int y2,
      int leftColor,
      int rightColor) {
    // This uses the same half-span clamp as the vertical fillet, applied to the panel's width.
    int gradW = Math.min(JUNCTION_GRADIENT_PX, Math.max(4, (x2 - x1) / 2));
    for (int col = 0; col < gradW; col++) {
      float t = (float) col / Math.max(1, gradW - 1);
      t = t * t * (3f - 2f * t);
      gfx.fill(
          x1 + col,
          y1,
          x1 + col + 1,
          y2,
          ColorUtil.lerpArgb(leftColor, rightColor, t));
    }
  }

  private static int resolveColor(ModuleConfig cfg) {
    // Custom and gradient modes use the configured color. All other modes use the palette's
    // frosted tint.
    if (cfg.backgroundMode == BackgroundMode.CUSTOM_COLOR || cfg.backgroundMode.isGradient()) {
      return cfg.customBackgroundColor;
    }
    return dorneno.ddrx.client.ui.UiPalette.moduleFrostedTint(cfg);
  }
}
