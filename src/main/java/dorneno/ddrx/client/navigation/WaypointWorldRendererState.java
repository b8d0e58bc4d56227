/*
 * Holds a failure flag, set by the world renderer and read through unavailable().
 */
package dorneno.ddrx.client.navigation;

public final class WaypointWorldRendererState {
	private static volatile boolean failed;

	private WaypointWorldRendererState() {}

	static void markFailed() { failed = true; }

	public static boolean unavailable() { return failed; }
}
