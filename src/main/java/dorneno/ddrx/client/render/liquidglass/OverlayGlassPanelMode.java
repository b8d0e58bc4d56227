/*
 * The two panel modes, FROSTED and LIQUID, that OverlayGlassPanel carries.
 */
package dorneno.ddrx.client.render.liquidglass;

/**
 * UI 玻璃面板模式。
 */
public enum OverlayGlassPanelMode {
	FROSTED,
	LIQUID
}
