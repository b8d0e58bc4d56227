/*
 * Global, unsynchronized phase flag (OFF, REGISTER or DRAW) that render code reads to learn which
 * glass pass is running. It starts OFF.
 */
package dorneno.ddrx.client.render.liquidglass;

public final class LiquidGlassUiPass {
	private static Phase phase = Phase.OFF;

	private LiquidGlassUiPass() {
	}

	public static Phase phase() {
		return phase;
	}

	public static boolean isRegister() {
		return phase == Phase.REGISTER;
	}

	public static boolean isDraw() {
		return phase == Phase.DRAW;
	}

	public static void set(final Phase next) {
		phase = next;
	}

	public static void off() {
		phase = Phase.OFF;
	}

	public enum Phase {
		OFF,
		REGISTER,
		DRAW
	}
}
