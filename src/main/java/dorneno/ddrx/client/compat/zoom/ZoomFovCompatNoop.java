package dorneno.ddrx.client.compat.zoom;

import dorneno.ddrx.client.compat.DiagnosticsLog;

/**
 * Noop implementation. Zoom relies on scaling the camera FOV through the FOV
 * hook; without it zoom would silently do nothing, so we report zoom as
 * unsupported rather than pretend to zoom.
 */
public final class ZoomFovCompatNoop implements ZoomFovCompat {

    private static boolean warned;

    @Override
    public boolean isSupported() {
        // The note is written once per process; later calls just return false.
        if (!warned) {
            warned = true;
            DiagnosticsLog.note("Zoom deactivated – FOV hook missing on this game version");
        }
        return false;
    }

}
