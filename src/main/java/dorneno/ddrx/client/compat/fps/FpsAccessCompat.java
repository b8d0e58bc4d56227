package dorneno.ddrx.client.compat.fps;

/**
 * Version-safe access to the current client FPS.
 */
public interface FpsAccessCompat {
    /** {@code false} when FPS access is unavailable on this version. */
    boolean isSupported();

    /** Current FPS, or {@code 0} if not supported. */
    int currentFps();
}
