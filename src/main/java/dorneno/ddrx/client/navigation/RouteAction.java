package dorneno.ddrx.client.navigation;

/** A point on the route where the walker must act rather than merely steer. */
public record RouteAction(Type type,
                          double x, double y, double z,
                          double tx, double ty, double tz) {
    public enum Type { JUMP, MLG }

    public double distanceTo(double px, double pz) {
        return Math.hypot(x - px, z - pz);
    }

    /**
     * A value of 0 is at the action's start, 1 at its target, and over 1 past it, measured along
     * the start-to-target line in x and z.
     */
    public double progress(double px, double pz) {
        double dx = tx - x;
        double dz = tz - z;
        double length2 = dx * dx + dz * dz;
        if (length2 < 1.0E-6) {
            // A degenerate action with no horizontal span counts as reached (1.0), so it is never
            // called as ahead.
            return 1.0;
        }
        return ((px - x) * dx + (pz - z) * dz) / length2;
    }
}
