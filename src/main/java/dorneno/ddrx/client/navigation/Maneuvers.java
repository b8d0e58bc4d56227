package dorneno.ddrx.client.navigation;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * The guidance now, as a maneuver plus the distance until it.
 *
 * It is derived from the route the planner already draws, so the arrow follows
 * the drawn line. A maneuver is a meaningful change of heading along the route
 * ahead; the route's own cues and actions (boats, drops, jumps, MLGs) become
 * maneuvers too.
 */
public final class Maneuvers {
    public enum Type {
        STRAIGHT("straight", "straight"),
        SLIGHT_LEFT("slight_left", "slight_left"),
        LEFT("left", "turn_left"),
        SHARP_LEFT("sharp_left", "sharp_left"),
        SLIGHT_RIGHT("slight_right", "slight_right"),
        RIGHT("right", "turn_right"),
        SHARP_RIGHT("sharp_right", "sharp_right"),
        UTURN("uturn", "uturn"),
        ARRIVE("arrive", "flag"),
        BOARD_BOAT("board_boat", "boat"),
        LEAVE_BOAT("leave_boat", "boat"),
        DROP("drop", "drop"),
        GLIDE("glide", "straight"),
        JUMP("jump", "jump"),
        MLG("mlg", "bucket");

        public final String key;
        /** The icon name this maneuver is drawn with. */
        public final String icon;

        Type(String key, String icon) {
            this.key = key;
            this.icon = icon;
        }
    }

    public record Maneuver(Type type, double distance) {}

    private Maneuvers() {
    }

    /** How far ahead a bend still counts as the one driving the arrow. */
    private static final double LOOK = 160.0;

    /** The next maneuver, or {@code ARRIVE} when the route has none left to call. */
    public static Maneuver next(LocalPlayer player) {
        NavigationRoute route = RouteFinder.current();
        Waypoint target = NavigationState.target();
        // With no player or no target, STRAIGHT at distance 0 is a neutral placeholder rather than
        // a real call.
        if (player == null || target == null) {
            return new Maneuver(Type.STRAIGHT, 0.0);
        }
        double distance = NavigationState.travelDistance(target);
        NavigationRoute.Cue cue = route == null ? NavigationRoute.Cue.NONE : route.cue();
        // An elytra leg always glides; the bends of the route are not looked at.
        if (cue == NavigationRoute.Cue.ELYTRA) {
            return new Maneuver(Type.GLIDE, distance);
        }
        if (route == null || route.nodes().size() < 2) {
            // Without at least one segment there is nothing to walk, so only closeness decides:
            // under 12 blocks is ARRIVE.
            return distance < 12.0 ? new Maneuver(Type.ARRIVE, distance) : new Maneuver(Type.STRAIGHT, distance);
        }
        double px = player.getX();
        double pz = player.getZ();
        double py = player.getY();
        double length = length(route, px, pz);

        // Walk the route outward until something happens: a course change, a cue
        // the route already knows about, or the far end of what it looked at.
        double limit = Math.min(LOOK, length);
        double actionAt = Double.POSITIVE_INFINITY;
        // The nearest jump or MLG action still ahead; the walk below stops at it.
        Type actionType = null;
        for (RouteAction a : RouteFinder.actions()) {
            // Progress above 1 means the player is past the action's end point along its own
            // direction.
            if (a.progress(px, pz) > 1.0) {
                continue; // already passed
            }
            // Distances are clamped at 0 so the walk's check that d has reached actionAt still
            // fires.
            double at = Math.max(0.0, a.distanceTo(px, pz));
            if (at < actionAt) {
                actionAt = at;
                actionType = a.type() == RouteAction.Type.JUMP ? Type.JUMP : Type.MLG;
            }
        }
        // Sampling starts at 1.5 so the first "before" point, clamped to 0, is still behind it;
        // steps are 1 block wide.
        for (double d = 1.5; d < limit; d += 1.0) {
            // An action ahead wins over any bend found at or beyond its distance, but a bend found
            // earlier is still reported first.
            if (actionType != null && d >= actionAt) {
                return new Maneuver(actionType, actionAt);
            }
            NavigationRoute.Node here = route.pointAlong(px, pz, d);
            if (here == null) {
                break;
            }
            if (cue == NavigationRoute.Cue.BOARD_BOAT && here.kind() == NavigationRoute.Kind.WATER) {
                return new Maneuver(Type.BOARD_BOAT, d);
            }
            if (cue == NavigationRoute.Cue.LEAVE_BOAT && here.kind() == NavigationRoute.Kind.LAND) {
                return new Maneuver(Type.LEAVE_BOAT, d);
            }
            NavigationRoute.Node before = route.pointAlong(px, pz, Math.max(0.0, d - 5.0));
            NavigationRoute.Node after = route.pointAlong(px, pz, d + 6.0);
            if (before == null || after == null) {
                // Near the route's ends the window can't be built, so the sample is skipped
                // instead of guessed.
                continue;
            }
            // A drop is called only within 40 blocks, when this point is over 3.5 below the last
            // height kept and the last 1 block fell more than 1.5.
            if (py - here.y() > 3.5 && d < 40.0) {
                NavigationRoute.Node prev = route.pointAlong(px, pz, Math.max(0.0, d - 1.0));
                if (prev != null && prev.y() - here.y() > 1.5) {
                    return new Maneuver(Type.DROP, d);
                }
            }
            // Heading change from 5 blocks behind this point to 6 blocks ahead of it.
            double inYaw = Math.toDegrees(Math.atan2(-(here.x() - before.x()), here.z() - before.z()));
            double outYaw = Math.toDegrees(Math.atan2(-(after.x() - here.x()), after.z() - here.z()));
            // Legs shorter than 1 block give an unreliable heading, so no turn is read from them.
            if (Math.hypot(here.x() - before.x(), here.z() - before.z()) < 1.0
                    || Math.hypot(after.x() - here.x(), after.z() - here.z()) < 1.0) {
                continue;
            }
            // Wrapping keeps the turn in -180..180, e.g. 170 to -170 is a 20 degree turn, not 340.
            float turn = Mth.wrapDegrees((float) (outYaw - inYaw));
            Type type = classify(turn);
            if (type != Type.STRAIGHT) {
                return new Maneuver(type, d);
            }
            // Only after a straight step is the height reference moved, so the drop test compares
            // against the previous sample's height.
            py = here.y();
        }
        // ARRIVE is called only when the whole remaining route fits inside the look-ahead and the
        // route is complete.
        if (!route.incomplete() && length < LOOK) {
            return new Maneuver(Type.ARRIVE, Math.max(0.0, distance));
        }
        return new Maneuver(Type.STRAIGHT, Math.min(distance, limit));
    }

    private static Type classify(float turn) {
        float a = Math.abs(turn);
        // Bands: under 40 straight, 40 to 62 slight, 62 to 120 normal, 120 to 150 sharp, over 150
        // U-turn. A positive wrapped angle is a right turn.
        if (a < 40.0F) {
            return Type.STRAIGHT;
        }
        boolean right = turn > 0.0F;
        if (a > 150.0F) {
            return Type.UTURN;
        }
        if (a < 62.0F) {
            return right ? Type.SLIGHT_RIGHT : Type.SLIGHT_LEFT;
        }
        if (a < 120.0F) {
            return right ? Type.RIGHT : Type.LEFT;
        }
        return right ? Type.SHARP_RIGHT : Type.SHARP_LEFT;
    }

    private static double length(NavigationRoute route, double px, double pz) {
        List<NavigationRoute.Node> nodes = route.nodes();
        int i = route.nextIndex(px, pz);
        // The sum begins with the straight hop from the player to the next node, then adds each
        // later segment, all measured horizontally.
        double sum = Math.hypot(nodes.get(i).x() - px, nodes.get(i).z() - pz);
        for (; i < nodes.size() - 1; i++) {
            sum += Math.hypot(nodes.get(i + 1).x() - nodes.get(i).x(), nodes.get(i + 1).z() - nodes.get(i).z());
        }
        return sum;
    }

}
