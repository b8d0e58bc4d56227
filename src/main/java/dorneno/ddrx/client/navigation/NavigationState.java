package dorneno.ddrx.client.navigation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

import dorneno.ddrx.client.config.ConfigManager;

/**
 * The singleton active navigation target plus live distance, bearing, and the
 * heading-relative angle for the compass. The live route lives in
 * {@link RouteFinder}.
 */
public final class NavigationState {
    private static Waypoint target;
    private static Waypoint lastTarget;

    private NavigationState() {
    }

    /** A copy of the most recently chosen target. */
    public static Waypoint lastTarget() {
        // Copies are handed out so callers cannot change the stored target.
        return lastTarget == null ? null : lastTarget.copy();
    }

    public static void start(Waypoint w) {
        target = w.copy();
        lastTarget = w.copy();
        // Routing state is cleared before autowalk is told a route started, so it never sees the
        // old route.
        RouteFinder.clearDecisions();
        RouteFinder.reset();
        AutoWalk.onRouteStarted();
    }

    public static void stop() {
        end(false);
    }

    private static void end(boolean arrived) {
        // The autowalk end notice goes out only if navigation was actually running, so calling
        // stop twice sends it once.
        boolean had = target != null;
        target = null;
        RouteFinder.reset();
        if (had) {
            AutoWalk.routeEnded(arrived);
        }
    }

    public static Waypoint target() {
        return target;
    }

    public static double distance(Waypoint w) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return 0.0;
        }
        double dx = player.getX() - w.x;
        double dy = player.getY() - w.y;
        double dz = player.getZ() - w.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Remaining distance along the route, or the straight-line distance without one. */
    public static double travelDistance(Waypoint w) {
        double along = RouteFinder.remainingBlocks(w);
        // A remaining value of 0 or less counts as no route, so the straight-line 3D distance is
        // used instead.
        return along > 0.0 ? along : distance(w);
    }

    public static double horizontalDistance(Waypoint w) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return 0.0;
        }
        double dx = player.getX() - w.x;
        double dz = player.getZ() - w.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** World-space yaw in Minecraft degrees (south 0, west 90, north 180/-180). */
    public static float bearing(Waypoint w) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return 0.0F;
        }
        // Negating x matches Minecraft's yaw: a target due south is 0 and one due west is 90.
        return (float) Math.toDegrees(Math.atan2(-(w.x - player.getX()), w.z - player.getZ()));
    }

    /**
     * Bearing of the target, or of the route's steering node when routed,
     * relative to the camera: 0 means dead ahead.
     */
    public static float relative(Waypoint w) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return 0.0F;
        }
        double tx = w.x;
        double tz = w.z;
        NavigationRoute route = RouteFinder.current();
        // Both branches steer toward the route's node, so an elytra leg ends up doing the same as
        // any routed leg.
        if (route != null && route.cue() == NavigationRoute.Cue.ELYTRA) {
            NavigationRoute.Node steer = RouteFinder.steer(player);
            if (steer != null) {
                tx = steer.x();
                tz = steer.z();
            }
        } else if (route != null) {
            NavigationRoute.Node steer = RouteFinder.steer(player);
            if (steer != null) {
                tx = steer.x();
                tz = steer.z();
            }
        }
        float bearing = (float) Math.toDegrees(Math.atan2(-(tx - player.getX()), tz - player.getZ()));
        return Mth.wrapDegrees(bearing - player.getYRot());
    }

    public static void tick() {
        if (target == null) {
            RouteFinder.reset();
            return;
        }
        // a waypoint in another dimension cannot be reached with a route
        if (!WaypointStore.dimension().equals(target.dimension)) {
            stop();
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // arrival: within the horizontal radius and at most 4 blocks apart
        // vertically, or within 3 blocks in all directions
        boolean levelOk = player == null || Math.abs(player.getY() - target.y) <= 4.0;
        if ((horizontalDistance(target) <= arrivalRadius() && levelOk) || distance(target) <= 3.0) {
            end(true);
            return;
        }
        boolean smart = ConfigManager.get().moduleConfig("get_direction").extraBoolean("smartRoute", true);
        RouteFinder.tick(target, smart);
    }

    /** Autowalk uses a tighter arrival radius than manual walking. */
    private static double arrivalRadius() {
        return AutoWalk.engaged() ? 2.5 : 8.0;
    }

    /** Remaining time from the route estimate, as text. */
    public static String eta() {
        if (target == null) {
            return "--";
        }
        double seconds = RouteFinder.etaSeconds(target);
        // A negative, zero or NaN value, or anything over 48 hours, shows as "--".
        if (!(seconds > 0.0) || seconds > 172_800.0) {
            return "--";
        }
        // Rounding is floored at 1, so a positive time under half a second shows as "1s", not
        // "0s".
        long value = Math.max(1, Math.round(seconds));
        if (value < 60) {
            return value + "s";
        }
        if (value < 3_600) {
            return String.format("%dm %02ds", value / 60, value % 60);
        }
        // Hours example: 3725 seconds gives "1h 02m"; the seconds are dropped.
        return String.format("%dh %02dm", value / 3_600, value / 60 % 60);
    }

    public static boolean usesBoat() {
        NavigationRoute route = RouteFinder.current();
        return route != null && route.usesBoat();
    }

    /** The cue of the current route leg. */
    public static NavigationRoute.Cue cue() {
        NavigationRoute route = RouteFinder.current();
        return route == null ? NavigationRoute.Cue.NONE : route.cue();
    }

    public static int fireworks() {
        NavigationRoute route = RouteFinder.current();
        return route == null ? 0 : route.fireworks();
    }
}
