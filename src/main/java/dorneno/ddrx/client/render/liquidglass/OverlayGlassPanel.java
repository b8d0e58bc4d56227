/*
 * Immutable description of one glass panel: its bounds as two corners, one corner radius with a
 * mask choosing which corners use it, tint, mode, smoothing and a layering flag.
 */
package dorneno.ddrx.client.render.liquidglass;

import dorneno.ddrx.client.render.CornerMask;

public record OverlayGlassPanel(
	int x1, int y1, int x2, int y2,
	float cornerRadius,
	CornerMask cornerMask,
	int tintColor,
	float tintAlpha,
	boolean customColor,
	OverlayGlassPanelMode mode,
	float smoothing,
	boolean layerOver
) {
	/**
	 * Convenience constructor that sets layerOver to false.
	 */
	public OverlayGlassPanel(
		final int x1,
		final int y1,
		final int x2,
		final int y2,
		final float cornerRadius,
		final CornerMask cornerMask,
		final int tintColor,
		final float tintAlpha,
		final boolean customColor,
		final OverlayGlassPanelMode mode,
		final float smoothing
	) {
		this(x1, y1, x2, y2, cornerRadius, cornerMask, tintColor, tintAlpha, customColor, mode, smoothing, false);
	}

	/**
	 * Each corner accessor returns cornerRadius for a masked-in corner and 0 otherwise. For
	 * example, radius 6 with only the top corners masked gives topRight 6, bottomRight 0, topLeft
	 * 6, bottomLeft 0.
	 */
	public float topRightRadius() {
		return cornerMask.topRight() ? cornerRadius : 0f;
	}

	public float bottomRightRadius() {
		return cornerMask.bottomRight() ? cornerRadius : 0f;
	}

	public float topLeftRadius() {
		return cornerMask.topLeft() ? cornerRadius : 0f;
	}

	public float bottomLeftRadius() {
		return cornerMask.bottomLeft() ? cornerRadius : 0f;
	}
}
