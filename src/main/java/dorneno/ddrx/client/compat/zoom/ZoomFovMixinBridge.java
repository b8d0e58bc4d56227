package dorneno.ddrx.client.compat.zoom;

/**
 * Runtime flags shared between the zoom implementation and the camera FOV hook.
 *
 * <ul>
 *   <li>{@link #hookActive} – whether the FOV hook is currently active.</li>
 *   <li>{@link #mixinPresent} – whether the FOV mixin is present.</li>
 * </ul>
 */
public final class ZoomFovMixinBridge {

    /**
     * Volatile, so writes from the hook are seen by other threads without locking.
     */
    public static volatile boolean mixinPresent = false;
    public static volatile boolean hookActive = false;

    private ZoomFovMixinBridge() {}
}
