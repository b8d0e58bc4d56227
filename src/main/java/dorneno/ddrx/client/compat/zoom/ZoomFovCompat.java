package dorneno.ddrx.client.compat.zoom;

/**
 * Status of the camera-FOV hook backing the scope/zoom feature.
 */
public interface ZoomFovCompat {

    /** Whether the FOV hook is available, so zoom can affect rendering. */
    boolean isSupported();
}
