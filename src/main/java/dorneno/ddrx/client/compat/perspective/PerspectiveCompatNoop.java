/*
 * Stands in when perspective control is unavailable: it reports first person and turns every
 * setter into a single logged warning.
 */
package dorneno.ddrx.client.compat.perspective;

import dorneno.ddrx.DorneNo;

/** Fallback - perspective control is disabled on this version. Toggle becomes a no-op. */
public final class PerspectiveCompatNoop implements PerspectiveCompat {

    /**
     * This flag is per instance, so the warning prints once for each instance. The inherited
     * toggle calls setThirdPersonBack because isFirstPerson always returns true.
     */
    private boolean warned = false;

    @Override public boolean isFirstPerson() { return true; }
    @Override public void setFirstPerson() { warnOnce(); }
    @Override public void setThirdPersonBack() { warnOnce(); }
    @Override public void setThirdPersonFront() { warnOnce(); }
    @Override public void cyclePerspective() { warnOnce(); }

    private void warnOnce() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Perspective control is not supported on this game version - the Shortcuts perspective feature is disabled.");
        }
    }
}
