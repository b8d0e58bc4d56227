package dorneno.ddrx.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.render.frosted.FrostedSurface;

/**
 * Shared chrome for the settings UI. Opaque panels go through {@link PerformanceSurface},
 * translucent ones through the frosted surface.
 */
public final class MenuChromeRenderer {

  private MenuChromeRenderer() {}

  /** Dispatcher entry for opaque panels. */
  public static void panel(
      GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int fillColor,
      int borderColor, int borderThickness) {
    // Opaque panels always use the CPU path through the performance surface.
    cpuPanel(gfx, x1, y1, x2, y2, radius, fillColor, borderColor, borderThickness);
  }

  /** Window panel with a translucent overlay opacity. */
  public static void cpuPanel(
      GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int fillColor,
      int borderColor, int borderThickness, float opacity) {
    // Almost fully opaque counts as opaque, avoiding the frosted pass.
    if (opacity >= 0.999f) {
      cpuPanel(gfx, x1, y1, x2, y2, radius, fillColor, borderColor, borderThickness);
      return;
    }
    FrostedSurface.panel(gfx, x1, y1, x2, y2, radius, fillColor, borderColor, borderThickness, CornerMask.ALL, opacity);
  }

  public static void cpuPanel(
      GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius, int fillColor,
      int borderColor, int borderThickness) {
    try {
      PerformanceSurface.panel(gfx, x1, y1, x2, y2, radius, fillColor, borderColor, borderThickness);
    } catch (RuntimeException | LinkageError error) {
      SmoothSurface.disable(error); // disable the smooth surface and fall back to a plain fill
      // Degenerate or inverted boxes skip the fallback fill.
      if (x2 > x1 && y2 > y1) gfx.fill(x1, y1, x2, y2, fillColor);
    }
  }

  /** Translucent dark container. */
  public static void container(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius) {
    panel(gfx, x1, y1, x2, y2, radius, 0x5A10161E, 0x28C5D4E2, 1);
  }

  /** Input field: dark fill with a light rim. */
  public static void field(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int radius) {
    panel(gfx, x1, y1, x2, y2, radius, 0xC81A222C, 0x30D2DEEA, 1);
  }

  /**
   * Filled round knob — a pure {@link SmoothSurface} fill with a soft drop-shadow pass behind.
   * When the baked shape is unavailable it falls back to a stepped fill without shadow.
   */
  public static void knob(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int fillColor) {
    // Without the baked shape the knob is stepped and has no shadow.
    if (!SmoothSurface.available()) {
      PerformanceSurface.fillStepped(gfx, x1, y1, x2, y2, 2, fillColor);
      return;
    }
    // Radius is half the shorter side, giving a circle or pill.
    int d = Math.min(x2 - x1, y2 - y1);
    int alpha = fillColor >>> 24;
    // The shadow sits one pixel lower, at 22% of the fill alpha in black; alpha 255 gives shadow
    // alpha 56.
    SmoothSurface.fill(gfx, x1, y1 + 1, x2, y2 + 1, d / 2, (Math.round(alpha * 0.22f)) << 24, CornerMask.ALL);
    SmoothSurface.fill(gfx, x1, y1, x2, y2, d / 2, fillColor, CornerMask.ALL);
  }
}
