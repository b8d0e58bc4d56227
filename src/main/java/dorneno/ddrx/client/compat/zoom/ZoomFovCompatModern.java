package dorneno.ddrx.client.compat.zoom;

/**
 * Modern zoom implementation: the FOV hook is available on these game versions.
 */
public final class ZoomFovCompatModern implements ZoomFovCompat {

    @Override
    public boolean isSupported() {
        // Always true; the FOV hook is assumed present on every version this class is selected
        // for.
        return true;
    }
}
