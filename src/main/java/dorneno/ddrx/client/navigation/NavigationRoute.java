package dorneno.ddrx.client.navigation;

import java.util.List;

import net.minecraft.util.Mth;

/**
 * The route now, however it was found: the nodes to follow, the remaining
 * distance and time, whether it uses a boat, whether it is incomplete, the cue
 * for the current leg, and the fireworks it needs.
 */
public record NavigationRoute(List<Node> nodes,
                              double remainingBlocks,
                              double remainingSeconds,
                              boolean usesBoat,
                              boolean incomplete,
                              Cue cue,
                              int fireworks) {
    public static final NavigationRoute EMPTY = new NavigationRoute(List.of(), 0.0,
            0.0, false, true, Cue.NONE, 0);

    public NavigationRoute {
        // Nodes are copied into an immutable list, so later changes to the caller's list do not
        // reach the route.
        nodes = nodes == null || nodes.isEmpty() ? List.of() : List.copyOf(nodes);
        // NaN or infinite values become 0 and negatives are clamped to 0, so the remaining figures
        // are always finite and non-negative.
        remainingBlocks = Double.isFinite(remainingBlocks) ? Math.max(0.0, remainingBlocks) : 0.0;
        remainingSeconds = Double.isFinite(remainingSeconds) ? Math.max(0.0, remainingSeconds) : 0.0;
        cue = cue == null ? Cue.NONE : cue;
        fireworks = Math.max(0, fireworks);
    }

    /** The action the current leg asks for. */
    public enum Cue {
        NONE,
        BOARD_BOAT,
        LEAVE_BOAT,
        ELYTRA
    }

    public enum Kind {
        LAND,
        WATER,
        ICE,
        BLUE_ICE,
        AIR,
        UNKNOWN
    }

    public record Node(double x, double y, double z, Kind kind) {
        public Node(double x, double y, double z) {
            this(x, y, z, Kind.LAND);
        }
    }

    /**
     * The node to walk towards: the first known node, from the closest one on,
     * that is at least 8 blocks away horizontally.
     */
    public Node steer(double px, double pz) {
        if (nodes.isEmpty()) {
            return null;
        }
        int closest = closestIndex(px, pz);
        // The search starts at the closest node, so nodes already behind it are never steered to.
        for (int i = closest; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            // UNKNOWN nodes are never steered to.
            if (node.kind() == Kind.UNKNOWN) {
                continue;
            }
            if (Math.hypot(node.x() - px, node.z() - pz) >= 8.0) {
                return node;
            }
        }
        // No known node far enough ahead: take the farthest known node from the
        // closest one on, else the last node.
        for (int i = nodes.size() - 1; i >= closest; i--) {
            if (nodes.get(i).kind() != Kind.UNKNOWN) {
                return nodes.get(i);
            }
        }
        // Reached only when every node from the closest one on is UNKNOWN; the last node is
        // returned anyway.
        return nodes.get(nodes.size() - 1);
    }

    /**
     * The point {@code distance} blocks along the route, measured from the point
     * on the route closest to the player.
     */
    public Node pointAlong(double px, double pz, double distance) {
        if (nodes.isEmpty()) {
            return null;
        }
        if (nodes.size() == 1) {
            return nodes.get(0);
        }
        int seg = 0;
        double bestT = 0.0;
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size() - 1; i++) {
            Node a = nodes.get(i);
            Node b = nodes.get(i + 1);
            double dx = b.x() - a.x();
            double dz = b.z() - a.z();
            double len2 = dx * dx + dz * dz;
            // For a segment of near-zero length the projection is pinned to its start, which
            // avoids dividing by almost nothing.
            double t = len2 < 1.0e-6 ? 0.0
                    : Mth.clamp(((px - a.x()) * dx + (pz - a.z()) * dz) / len2, 0.0, 1.0);
            double d = Math.hypot(px - (a.x() + t * dx), pz - (a.z() + t * dz));
            // The 1e-6 margin keeps the earlier segment when two tie, e.g. both segments meeting
            // at a shared node.
            if (d < best - 1.0e-6) {
                best = d;
                seg = i;
                bestT = t;
            }
        }
        double left = distance;
        double t = bestT;
        for (int i = seg; i < nodes.size() - 1; i++) {
            Node a = nodes.get(i);
            Node b = nodes.get(i + 1);
            double len = Math.hypot(b.x() - a.x(), b.z() - a.z());
            double rest = len * (1.0 - t);
            // The length check stops a zero-length segment from dividing by zero; the distance
            // then carries on into the next segment.
            if (rest >= left && len > 1.0e-6) {
                double u = t + left / len;
                // The result is interpolated in x, y and z; its kind comes from whichever end is
                // nearer, switching at u = 0.5.
                return new Node(a.x() + (b.x() - a.x()) * u, a.y() + (b.y() - a.y()) * u,
                        a.z() + (b.z() - a.z()) * u, u < 0.5 ? a.kind() : b.kind());
            }
            left -= rest;
            t = 0.0;
        }
        // A distance beyond the end of the route clamps to the last node.
        return nodes.get(nodes.size() - 1);
    }

    /** The first waypoint worth looking at from where the player is. */
    public int nextIndex(double px, double pz) {
        int i = closestIndex(px, pz);
        if (i + 1 < nodes.size()) {
            Node a = nodes.get(i);
            Node b = nodes.get(i + 1);
            double dx = b.x() - a.x();
            double dz = b.z() - a.z();
            // A positive dot product means the player is already past node i toward i+1, so the
            // next node is the target.
            if ((px - a.x()) * dx + (pz - a.z()) * dz > 0.0) {
                return i + 1;
            }
        }
        return i;
    }

    int closestIndex(double px, double pz) {
        int closest = 0;
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            double d = Math.hypot(node.x() - px, node.z() - pz);
            // With equal distances the lower index is kept.
            if (d < best) {
                best = d;
                closest = i;
            }
        }
        return closest;
    }

    /**
     * How far the player is to one side of the route: the nearest of the
     * distance to the closest node and to the segments on either side of it.
     */
    double stray(double px, double pz) {
        if (nodes.isEmpty()) {
            // No nodes means infinitely far off the route.
            return Double.POSITIVE_INFINITY;
        }
        int i = closestIndex(px, pz);
        Node a = nodes.get(i);
        double best = Math.hypot(a.x() - px, a.z() - pz);
        if (i + 1 < nodes.size()) {
            Node b = nodes.get(i + 1);
            // Both adjacent segments are checked because the nearest point can lie on either side
            // of the closest node.
            best = Math.min(best, pointToSegment(px, pz, a, b));
        }
        if (i > 0) {
            best = Math.min(best, pointToSegment(px, pz, nodes.get(i - 1), a));
        }
        return best;
    }

    private static double pointToSegment(double px, double pz, Node a, Node b) {
        double dx = b.x() - a.x();
        double dz = b.z() - a.z();
        double len2 = dx * dx + dz * dz;
        if (len2 < 1.0e-6) {
            return Math.hypot(px - a.x(), pz - a.z());
        }
        double t = Mth.clamp(((px - a.x()) * dx + (pz - a.z()) * dz) / len2, 0.0, 1.0);
        return Math.hypot(px - (a.x() + t * dx), pz - (a.z() + t * dz));
    }
}
