package dorneno.ddrx.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.PerformanceSurface;

public final class GlassPanel {
	private GlassPanel() {
	}

	public static void fillRounded(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int color) {
		fillRounded(gfx, x1, y1, x2, y2, radius, color, CornerMask.ALL);
	}

	public static void fillRounded(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int color, CornerMask mask) {
		// Empty or fully transparent fills are skipped.
		if (x2 <= x1 || y2 <= y1 || (color >>> 24) == 0) {
			return;
		}
		PerformanceSurface.fill(gfx, x1, y1, x2, y2, PerformanceSurface.uiRadius(radius), color, mask);
	}

	public static void fillRoundedGradient(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int colorStart, int colorEnd, boolean horizontal) {
		fillRoundedGradient(gfx, x1, y1, x2, y2, radius, colorStart, colorEnd, horizontal, CornerMask.ALL);
	}

	public static void fillRoundedGradient(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int colorStart, int colorEnd, boolean horizontal, CornerMask mask) {
		if (x2 <= x1 || y2 <= y1) {
			return;
		}
		PerformanceSurface.gradient(gfx, x1, y1, x2, y2, PerformanceSurface.uiRadius(radius),
				colorStart, colorEnd, horizontal, mask);
	}

	public static void fillCircle(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int color) {
		// Using the larger side as the radius lets the surface renderer round the shape fully.
		int radius = Math.max(x2 - x1, y2 - y1);
		fillRounded(gfx, x1, y1, x2, y2, radius, color);
	}

	/**
	 * DorneNo floating-panel recipe: a rounded fill plus an outline, drawn by
	 * {@link PerformanceSurface#uiPanel}.
	 */
	public static void panel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int fillColor, int borderColor, int borderThickness) {
		panel(gfx, x1, y1, x2, y2, radius, fillColor, borderColor, borderThickness, CornerMask.ALL);
	}

	public static void panel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int fillColor, int borderColor, int borderThickness, CornerMask mask) {
		PerformanceSurface.uiPanel(gfx, x1, y1, x2, y2, radius,
				fillColor, borderColor, borderThickness, mask);
	}

	/**
	 * Fill-only rounded panel: a {@link #panel} with no border.
	 */
	public static void panel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int fillColor) {
		panel(gfx, x1, y1, x2, y2, radius, fillColor, 0, 0);
	}

	/**
	 * DorneNo frost surface: translucent fill plus a 1px outline in faint white.
	 */
	public static void frostPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int fillColor) {
		frostPanel(gfx, x1, y1, x2, y2, radius, fillColor, CornerMask.ALL, true, 0x22FFFFFF, 1);
	}

	public static void frostPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int fillColor, CornerMask mask, boolean outlineEnabled,
			int outlineColor, int outlineThickness) {
		frostPanel(gfx, x1, y1, x2, y2, radius, fillColor, mask,
				outlineEnabled, outlineColor, outlineThickness, y1, false);
	}

	/**
	 * Clip-aware frost surface. When the panel starts above {@code fillY1} only
	 * the visible slice is drawn and the outline is drawn as straight edges.
	 * Fully visible panels take the outlined panel path.
	 * {@code fillY1} is where the visible region starts; anything above it is not drawn.
	 */
	public static void frostPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int fillColor, CornerMask mask, boolean outlineEnabled,
			int outlineColor, int outlineThickness, int fillY1,
			boolean skipBottomOutline) {
		frostPanel(gfx, x1, y1, x2, y2, radius, fillColor, mask, outlineEnabled,
				outlineColor, outlineThickness, fillY1, skipBottomOutline, false);
	}

	public static void frostPanel(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2,
			int radius, int fillColor, CornerMask mask, boolean outlineEnabled,
			int outlineColor, int outlineThickness, int fillY1,
			boolean skipBottomOutline, boolean skipTopOutline) {
		// A panel that starts at or below the bottom of the clipped region has nothing visible to
		// draw.
		if (fillY1 >= y2) {
			return;
		}
		int drawY1 = Math.max(y1, fillY1);
		boolean partialTop = drawY1 > y1;
		// Any partial or trimmed outline is drawn by hand here. Only a complete one goes through
		// uiPanel.
		if (!outlineEnabled || outlineColor == 0 || outlineThickness <= 0
				|| partialTop || skipBottomOutline || skipTopOutline) {
			fillRounded(gfx, x1, drawY1, x2, y2, radius, fillColor, mask);
			if (outlineEnabled && outlineColor != 0 && outlineThickness > 0) {
				int t = outlineThickness;
				if (!partialTop && !skipTopOutline) {
					// Only the bottom outline is skipped here: the rounded outline is drawn over
					// the fill without its bottom edge.
					PerformanceSurface.outline(gfx, x1, y1, x2, y2, PerformanceSurface.uiRadius(radius),
							outlineColor, t, mask, true, false, true, true);
				} else {
					// When clipped at the top, rounded corners would show at the cut, so the
					// outline uses straight side strips only.
					gfx.fill(x1, drawY1, x1 + t, y2, outlineColor);
					gfx.fill(x2 - t, drawY1, x2, y2, outlineColor);
					if (!skipBottomOutline) {
						gfx.fill(x1 + t, y2 - t, x2 - t, y2, outlineColor);
					}
				}
			}
			return;
		}
		// Fully visible with a complete outline: draw it as a regular outlined panel.
		panel(gfx, x1, y1, x2, y2, radius, fillColor, outlineColor, outlineThickness, mask);
	}
}
