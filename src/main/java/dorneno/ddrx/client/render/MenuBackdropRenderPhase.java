/*
 * Holds at most one task to run after the backdrop blur. defer overwrites any pending task,
 * runDeferred clears the slot before running the task, and clear drops it unrun.
 */
package dorneno.ddrx.client.render;

public final class MenuBackdropRenderPhase {
	private static Runnable afterBackdropBlur;

	private MenuBackdropRenderPhase() {
	}

	public static void defer(final Runnable task) {
		afterBackdropBlur = task;
	}

	public static boolean hasDeferred() {
		return afterBackdropBlur != null;
	}

	/** 执行并清除推迟的任务。 */
	public static void runDeferred() {
		final var task = afterBackdropBlur;
		afterBackdropBlur = null;
		if (task != null) {
			task.run();
		}
	}

	public static void clear() {
		afterBackdropBlur = null;
	}
}
