package dorneno.ddrx.client.navigation;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Items;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleKeyBind;

/**
 * Walks the player along the active route by holding the game's own movement keys. Each tick
 * picks the heading and the keys; each frame turns the camera toward that heading, so the turn
 * is smooth at any frame rate. Every key it pressed is released when the route ends, when it is
 * toggled off and while a screen is open.
 */
public final class AutoWalk {
    private static final String MODULE_ID = "auto_walk";
    /** Degrees the camera may turn per frame toward the heading. */
    private static final float TURN_PER_FRAME = 12f;
    /** Actions this close ahead (blocks) are acted on. */
    private static final double ACTION_REACH = 1.6;
    /** Fine-route failures in a row after which the walker stops. */
    private static final int MAX_FINE_FAILURES = 4;
    /** Below this food level the walker stops sprinting and may eat. */
    private static final int HUNGRY = 6;

    private static volatile boolean engaged;
    /**
     * NaN means there is no heading yet, and frame() then leaves the camera alone.
     */
    private static volatile float heading = Float.NaN;
    /**
     * The previous tick's bind state, so holding the key toggles once per press and not on every
     * tick.
     */
    private static boolean bindWasDown;
    /**
     * Set once steer() has pressed keys. release() touches keys only while this is set, so
     * stopping a walker that never steered leaves the player's own keys alone.
     */
    private static boolean holding;
    /**
     * Counts steered ticks and sets the firework cadence.
     */
    private static int ticks;

    private AutoWalk() {}

    public static boolean engaged() {
        return engaged;
    }

    /** Starts walking the current route, or stops walking. */
    public static void toggle() {
        if (engaged) {
            disengage();
        } else if (NavigationState.target() != null) {
            engaged = true;
        }
    }

    /** Engages by itself when the module is on and set to start with every route. */
    static void onRouteStarted() {
        ModuleConfig cfg = config();
        if (cfg.enabled && cfg.extraBoolean("autoStart", false)) {
            engaged = true;
        }
    }

    static void routeEnded(boolean arrived) {
        // Any end of the route, arrived or not, stops the walker and lets go of its keys.
        disengage();
    }

    /** Start of each client tick: the module bind, then the keys for this tick. */
    public static void tick(Minecraft mc) {
        ModuleConfig cfg = config();
        // The bind counts only with the module on and no screen open, so typing that key in a
        // screen does not toggle.
        boolean bindDown = cfg.enabled && mc.gui.screen() == null && ModuleKeyBind.isDown(cfg);
        if (bindDown && !bindWasDown) {
            toggle();
        }
        bindWasDown = bindDown;
        if (!engaged) {
            return;
        }
        LocalPlayer player = mc.player;
        Waypoint target = NavigationState.target();
        // Switching the module off, losing the player or target, or too many fine-route failures
        // in a row all stop the walker for good.
        if (!cfg.enabled || player == null || target == null || RouteFinder.fineFailures() >= MAX_FINE_FAILURES) {
            disengage();
            return;
        }
        // A screen only pauses walking: the keys are let go, and steering resumes once the screen
        // closes.
        if (mc.gui.screen() != null) {
            release(mc.options);
            return;
        }
        steer(mc.options, player, target, cfg);
    }

    /** Each HUD frame: turns the camera toward the tick's heading. */
    public static void frame() {
        Minecraft mc = Minecraft.getInstance();
        float goal = heading;
        if (!engaged || Float.isNaN(goal) || mc == null || mc.player == null || mc.gui.screen() != null) {
            return;
        }
        float yaw = mc.player.getYRot();
        // Turns the short way, at most 12° per frame. From yaw 350 toward 10 the difference wraps
        // to +20, so the camera turns 12 this frame and 8 the next.
        mc.player.setYRot(yaw + Mth.clamp(Mth.wrapDegrees(goal - yaw), -TURN_PER_FRAME, TURN_PER_FRAME));
    }

    private static void steer(Options options, LocalPlayer player, Waypoint target, ModuleConfig cfg) {
        ticks++;
        double px = player.getX();
        double pz = player.getZ();
        NavigationRoute.Node node = RouteFinder.steer(player);
        if (node != null && (RouteFinder.blockedTo(player, node.x(), node.z()) || behind(player, node))) {
            // The look-ahead cuts a corner through a block, or lies behind the player: head for the next
            // route node ahead in clear sight.
            node = clearNodeAhead(player);
        }
        // With no route node, the walker aims at the centre of the target block.
        double tx = node != null ? node.x() : target.x + 0.5;
        double tz = node != null ? node.z() : target.z + 0.5;
        // Game yaw 0 faces +Z and 90 faces -X, hence atan2(-dx, dz). A target straight toward +X
        // (dx 1, dz 0) gives -90.
        heading = (float) Math.toDegrees(Math.atan2(-(tx - px), tz - pz));
        // Within 45° of the heading counts as facing. Forward, sprint and jumps wait for it.
        boolean facing = Math.abs(Mth.wrapDegrees(heading - player.getYRot())) < 45f;

        int food = player.getFoodData().getFoodLevel();
        // Eating holds use with food in the main hand, and it also stops the sprint below.
        boolean eat = cfg.extraBoolean("eat", true) && food <= HUNGRY
                && player.getMainHandItem().has(DataComponents.FOOD);
        // The shield is raised only while the hurt timer runs.
        boolean shield = cfg.extraBoolean("shield", true) && player.hurtTime > 0
                && player.getOffhandItem().is(Items.SHIELD);

        boolean jump = false;
        boolean use = eat || shield;
        boolean sneak = false;
        RouteAction action = RouteFinder.nextAction(px, pz, ACTION_REACH);
        if (action != null && action.type() == RouteAction.Type.MLG) {
            // Without the option or a water bucket the MLG is declined. Otherwise use is held only
            // while airborne and less than 3 blocks above the landing height.
            if (!cfg.extraBoolean("waterMlg", true) || !RouteFinder.hasWaterBucket(player)) {
                RouteFinder.declineMlg();
            } else if (!player.onGround() && player.getY() - action.ty() < 3.0) {
                use = true;
            }
        } else if (action != null && action.type() == RouteAction.Type.JUMP) {
            jump = cfg.extraBoolean("parkour", true) && player.onGround() && facing;
        }
        // Probes one block ahead along the heading with the same sign convention: heading 0 probes
        // (px, pz + 1). A blocked probe means a step, so the walker jumps.
        if (cfg.extraBoolean("jump", true) && player.onGround() && facing
                && RouteFinder.blockedTo(player, px - Math.sin(Math.toRadians(heading)), pz + Math.cos(Math.toRadians(heading)))) {
            jump = true;
        }
        if (player.isInWater()) {
            // Held jump keeps the player swimming up in water.
            jump = true;
        }
        switch (NavigationState.cue()) {
            case BOARD_BOAT -> use |= cfg.extraBoolean("boat", true) && NavigationState.usesBoat();
            case LEAVE_BOAT -> sneak = cfg.extraBoolean("boat", true);
            // A firework every two seconds keeps an elytra flight going.
            case ELYTRA -> use |= player.isFallFlying() && NavigationState.fireworks() > 0 && ticks % 40 == 0;
            default -> { }
        }
        // Forward stays held in the air even when not facing, so a jump carries through while the
        // camera turns.
        press(options.keyUp, facing || !player.onGround());
        press(options.keySprint, cfg.extraBoolean("sprint", true) && facing && food > HUNGRY && !eat);
        press(options.keyJump, jump);
        press(options.keyUse, use);
        press(options.keyShift, sneak);
        holding = true;
    }

    /**
     * The first node from the route's next index that is neither behind nor blocked, or null when
     * there is none.
     */
    private static NavigationRoute.Node clearNodeAhead(LocalPlayer player) {
        NavigationRoute route = RouteFinder.current();
        if (route == null || route.nodes().isEmpty()) {
            return null;
        }
        for (int i = route.nextIndex(player.getX(), player.getZ()); i < route.nodes().size(); i++) {
            NavigationRoute.Node node = route.nodes().get(i);
            if (!behind(player, node) && !RouteFinder.blockedTo(player, node.x(), node.z())) {
                return node;
            }
        }
        return null;
    }

    /**
     * Whether the point lies behind the player on a route whose first leg leads back: a merged fine
     * route starts where the player stood and goes on from a planned node the player has since passed.
     */
    private static boolean behind(LocalPlayer player, NavigationRoute.Node point) {
        List<NavigationRoute.Node> nodes = RouteFinder.current().nodes();
        // A leg behind needs the start, the passed node and the next node, so shorter routes never
        // have one.
        if (nodes.size() < 3) {
            return false;
        }
        NavigationRoute.Node start = nodes.get(0);
        NavigationRoute.Node passed = nodes.get(1);
        NavigationRoute.Node next = nodes.get(2);
        double px = player.getX();
        double pz = player.getZ();
        double dx = next.x() - passed.x();
        double dz = next.z() - passed.z();
        // The player is past the second node toward the third, and not on the first leg.
        boolean legBehind = (px - start.x()) * (passed.x() - start.x()) + (pz - start.z()) * (passed.z() - start.z()) <= 0
                && (px - passed.x()) * dx + (pz - passed.z()) * dz > 0;
        // A point is behind when its offset from the player points against the passed-to-next
        // direction, that is, when the dot product is ≤ 0.
        return legBehind && (point.x() - px) * dx + (point.z() - pz) * dz <= 0;
    }

    private static void press(KeyMapping key, boolean down) {
        key.setDown(down);
    }

    private static void disengage() {
        engaged = false;
        // A NaN heading stops frame() from turning the camera.
        heading = Float.NaN;
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.options != null) {
            release(mc.options);
        }
    }

    private static void release(Options options) {
        // Only keys this walker pressed are released, and only once.
        if (!holding) {
            return;
        }
        holding = false;
        for (KeyMapping key : new KeyMapping[] {
                options.keyUp, options.keySprint, options.keyJump, options.keyUse, options.keyShift}) {
            key.setDown(false);
        }
    }

    private static ModuleConfig config() {
        return ConfigManager.get().moduleConfig(MODULE_ID);
    }
}
