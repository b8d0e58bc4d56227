/*
 * Detects double clicks per owner: each press replaces that owner's last click, and two presses
 * count only with the same button, under 250 ms apart and within 4 units on both axes.
 */
package dorneno.ddrx.client.compat.input;

import java.util.Map;
import java.util.WeakHashMap;

public final class LegacyClicks {
	private record Click(long time, double x, double y, int button) {
	}

	private static final Map<Object, Click> LAST = new WeakHashMap<>();

	private LegacyClicks() {
	}

	public static boolean doubleClick(Object owner, double x, double y, int button) {
		long now = System.nanoTime();
		Click previous = LAST.put(owner, new Click(now, x, y, button));
		boolean twice = previous != null
				&& previous.button == button
				&& now - previous.time < 250_000_000L
				&& Math.abs(x - previous.x) <= 4.0
				&& Math.abs(y - previous.y) <= 4.0;
		if (twice)
			LAST.remove(owner);
		return twice;
	}
}
