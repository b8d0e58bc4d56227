/*
 * Style constants for base, widget and stacked-glass tint, backdrop blur and shadow, refraction,
 * and glare. Colors are 24-bit RGB ints, with each alpha kept as a separate float constant.
 */
package dorneno.ddrx.client.render.liquidglass;

/**
 * 液态玻璃样式常量。
 */
public final class OverlayGlassStyle {
	// 玻璃着色
	public static final int TINT_COLOR = 0x16181F;
	/**
	 * Tint alpha values: 0.19 here, 0.42 for UI widgets and 0.160 for stacked glass.
	 */
	public static final float TINT_ALPHA = 0.19f;
	public static final float SMOOTHING = 0.0f;

	// UI 控件玻璃
	public static final float UI_WIDGET_TINT_ALPHA = 0.42f;
	public static final float STACK_SMOOTHING = 0.052f;
	public static final float STACK_GLASS_TINT_ALPHA = 0.160f;

	// 背景模糊与衬底
	public static final int BLUR_RADIUS = 12;
	public static final float SHADOW_EXPAND = 18.0f;
	public static final float SHADOW_FACTOR = 0.2f;
	public static final float SHADOW_OFFSET_X = 0.0f;
	public static final float SHADOW_OFFSET_Y = 2.0f;
	/**
	 * Black. The int has no alpha byte, so the shadow's opacity sits in SHADOW_COLOR_ALPHA.
	 */
	public static final int SHADOW_COLOR = 0x000000;
	public static final float SHADOW_COLOR_ALPHA = 0.85f;

	// 折射参数
	public static final float REF_THICKNESS = 20.0f;
	public static final float REF_FACTOR = 1.4f;
	public static final float REF_DISPERSION = 7.0f;
	public static final float REF_FRESNEL_RANGE = 30.0f;
	public static final float REF_FRESNEL_HARDNESS = 20.0f;
	public static final float REF_FRESNEL_FACTOR = 20.0f;

	// 反光参数
	public static final float GLARE_RANGE = 30.0f;
	public static final float GLARE_HARDNESS = 20.0f;
	public static final float GLARE_CONVERGENCE = 50.0f;
	public static final float GLARE_OPPOSITE_FACTOR = 80.0f;
	public static final float GLARE_FACTOR = 90.0f;
	/**
	 * -π/4 radians, which is -45°. It is computed in double and then narrowed to float.
	 */
	public static final float GLARE_ANGLE_RAD = (float) (-Math.PI / 4.0);

	private OverlayGlassStyle() {
	}
}
