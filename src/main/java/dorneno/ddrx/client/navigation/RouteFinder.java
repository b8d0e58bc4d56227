/*
 * Plans the route the player follows toward a waypoint and serves it to steering, the arrival
 * estimate and rendering. Each call to tick takes one of three paths: a climb, cruise and descent
 * line while gliding, a one-node straight route when smart mode is off, or a coarse grid A* over
 * scanned heightmaps whose node chain is string-pulled, draped onto the surface, rounded over
 * water and re-stamped. A single daemon worker then refines the coarse route with a voxel planner.
 * Its result comes back through an atomic slot and is adopted by mergeFine only while its
 * generation and level still match. The current route, hold counters, last-tick flags and
 * fine-planner bookkeeping are static and shared by tick, steer and the worker, so tick has to run
 * before steer reads the route.
 */
package dorneno.ddrx.client.navigation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;

/** Builds navigation routes: a coarse grid search refined by a background voxel planner, a straight
 *  line when smart mode is off, or a cruise-altitude line while elytra-flying. */
public final class RouteFinder {
    /**
     * Speeds in blocks per second. moveCost, assumedSpeed and the time estimates divide distances
     * by them, and the A* heuristic converts distance to seconds with SPRINT.
     */
    private static final float SPRINT = 5.612F;
    private static final float SWIM = 2.2F;
    private static final float BOAT = 5.9F;
    // Assumed boat speeds on ordinary ice and on blue ice.
    private static final float ICE_BOAT = 40f;
    private static final float BLUE_ICE_BOAT = 72f;
    private static final float FLY = 10.92f;
    private static final float ELYTRA = 30f;
    /**
     * Seconds moveCost adds for each block climbed, and for each block dropped beyond the first.
     */
    private static final float CLIMB_PENALTY = 0.55f;
    private static final float DROP_PENALTY = 0.50f;
    // Extra seconds charged for crossing between water/ice and land while a boat is available.
    private static final float SHORE_SECONDS = 2.10f;
    /**
     * Budget for one coarse A* run: 24,000 expansions or 12 ms, whichever runs out first. After
     * that, bestOpen picks the end cell.
     */
    private static final int MAX_EXPAND = 24_000;
    private static final long MAX_NANOS = 12_000_000L;
    /**
     * Outdoors, the coarse goal is clamped to this many blocks from the player. PAD_BLOCKS is the
     * margin around the start and goal, converted to cells and kept at no fewer than 8 cells.
     */
    private static final int LOOKAHEAD = 320;
    private static final int PAD_BLOCKS = 80;
    /**
     * After a replan, a soft extension request waits this many ticks. A forced replan ignores it.
     */
    private static final int HOLD_TICKS = 12;
    /**
     * STRAY_REPLAN is the distance from the held route at which a replan is forced. NEED_MORE is
     * the remaining route length below which more route is requested.
     */
    private static final double STRAY_REPLAN = 8.0;
    private static final double NEED_MORE = 28.0;
    // Second-stage planning: the fine planner covers this much of the route ahead, bounded by a node
    // count and a time budget per run.
    private static final double FINE_RANGE = 64.0;
    private static final double FINE_RANGE_INTERIOR = 96.0;
    // A fine route that stops short of the target is replaced once its end is this close.
    private static final double FINE_RENEW = 20.0;
    /**
     * Non-forced ticks between periodic refinement requests, then the node and time budget handed
     * to each VoxelPlanner run.
     */
    private static final int FINE_REFRESH_TICKS = 60;
    private static final int FINE_NODES = 60_000;
    private static final long FINE_NANOS = 60_000_000L;
    /**
     * A single thread runs fine searches one at a time, and fineRunning keeps a second one from
     * being queued. As a daemon, the thread does not keep the game process alive.
     */
    private static final ExecutorService FINE_WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "DorneNo route planner");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });
    /**
     * Holds the newest unmerged fine result. The worker sets it, and mergeFine takes and clears
     * it; a newer result overwrites one that was never taken.
     */
    private static final AtomicReference<FineResult> fineDone = new AtomicReference<>();
    /**
     * Volatile because the worker clears it. The plain fields below are read and written only by
     * tick, reset and the methods they call.
     */
    private static volatile boolean fineRunning;
    private static boolean fineWanted;
    /**
     * Incremented by every reset and every coarse replan. A fine result carrying an older number
     * is dropped on arrival.
     */
    private static int fineGeneration;
    private static int fineRefresh;
    /**
     * The last coarse route. The fine planner takes its goal and tail from it, even while current
     * shows a fine route.
     */
    private static NavigationRoute coarseBase = NavigationRoute.EMPTY;
    private static boolean fineActive;
    private static boolean fineReachesTarget;
    /**
     * Horizontal end of the adopted fine path, without the coarse tail. NaN when no fine route is
     * adopted.
     */
    private static double fineEndX = Double.NaN;
    private static double fineEndZ = Double.NaN;
    /**
     * Set by search and read by submitFine, so the fine range follows the most recent coarse
     * search.
     */
    private static boolean lastInterior;
    /**
     * Ticks since the last adopted fine result. A short fine route forces a replan only once this
     * reaches 20.
     */
    private static int fineAge;
    /**
     * nodes is the planner's path and tail is the coarse nodes beyond its local goal. reached
     * means the planner met its goal, toTarget means it met the waypoint itself, and progress
     * feeds fineFailures.
     */
    private record FineResult(int generation, ClientLevel level, List<NavigationRoute.Node> nodes,
                              List<NavigationRoute.Node> tail, boolean reached, boolean toTarget,
                              boolean progress, List<RouteAction> actions) {
    }
    /**
     * Replaced as a whole by mergeFine and reset, never edited in place.
     */
    private static volatile List<RouteAction> actions = List.of();

    /** Voxel-parkour actions for rendering and starting a jump; empty when no fine route is active. */
    public static List<RouteAction> actions() {
        // Actions belong to the fine route only; a coarse or straight route never carries them.
        return fineActive ? actions : List.of();
    }

    /** The nearest action the player is on or ahead of, within the given distance. Actions already
     *  behind the player are skipped. */
    public static RouteAction nextAction(double px, double pz, double within) {
        // Actions run in list order. On ties, because of <=, a later action replaces an earlier
        // one.
        RouteAction best = null; double bestD = within;
        for (RouteAction a : actions()) {
            double t = a.progress(px, pz);
            if (t > 1.05) continue;                       // already behind the player
            double d = a.distanceTo(px, pz);
            // A player on the action's span (progress between -0.05 and 1.05) counts as distance
            // 0. So an action being crossed beats one that is merely near, for any non-negative
            // within.
            if (t >= -0.05 && t <= 1.05) d = 0;
            if (d <= bestD) { bestD = d; best = a; }
        }
        return best;
    }

    /**
     * Once set, plannerOptions turns off water-bucket landings until clearDecisions. declineMlg
     * also resets, so the next tick plans afresh without them.
     */
    private static boolean mlgDeclined;
    public static void declineMlg() { mlgDeclined = true; reset(); }
    static boolean mlgDeclined() { return mlgDeclined; }
    /** Allows water-bucket landings to be planned again. */
    public static void clearDecisions() { mlgDeclined = false; }
    /**
     * Checks every container slot. Any exception or linkage error from the inventory counts as no
     * bucket.
     */
    static boolean hasWaterBucket(Player player) {
        try {
            Inventory inventory = player.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++)
                if (inventory.getItem(i).is(Items.WATER_BUCKET)) return true;
            return false;
        } catch (RuntimeException | LinkageError ignored) { return false; }
    }

    /**
     * The boat option needs both a boat and the "boat" config flag. A water-bucket landing needs
     * AutoWalk engaged, the "waterMlg" flag, no decline, a vulnerable player, a level other than
     * the Nether, and a bucket in the inventory.
     */
    private static VoxelPlanner.Options plannerOptions(LocalPlayer player, ClientLevel level, boolean boat) {
        ModuleConfig cfg = ConfigManager.get().moduleConfig("auto_walk");
        boolean jumps = cfg.extraBoolean("parkour", true);
        boolean bucket = AutoWalk.engaged()
                && cfg.extraBoolean("waterMlg", true) && !mlgDeclined
                && !player.getAbilities().invulnerable
                && !level.dimension().equals(Level.NETHER)
                && hasWaterBucket(player);
        // Apply jump/MLG authorization at the search boundary.
        return new VoxelPlanner.Options(boat && cfg.extraBoolean("boat", true), jumps, bucket);
    }

    /**
     * Volatile so readers see a whole route. It is replaced, never edited, by tick, mergeFine and
     * reset.
     */
    private static volatile NavigationRoute current = NavigationRoute.EMPTY;
    /**
     * Ticks left before a soft request may replan; counted down only on ticks that keep the route.
     */
    private static int holdTicks;
    /**
     * Values from the previous tick. tick compares them with the current ones to detect a change
     * that forces a replan.
     */
    private static boolean lastBoat;
    private static boolean lastRiding;
    private static boolean lastElytra;
    private static boolean lastSmart;
    private static String lastDest = "";
    /**
     * Cruise altitude for the current elytra destination; NaN until elytraRoute picks one.
     */
    private static double elytraCruise = Double.NaN;

    private RouteFinder() {
    }

    public static NavigationRoute current() {
        return current;
    }

    /**
     * mlgDeclined, lastBoat and lastSmart survive a reset. Clearing lastDest makes the next tick
     * see a changed destination and replan.
     */
    public static void reset() {
        RouteSurface.reset();
        current = NavigationRoute.EMPTY;
        actions = List.of();
        coarseBase = NavigationRoute.EMPTY;
        // Cancel pending fine work; an in-flight result is rejected by generation and level identity.
        fineGeneration++; fineWanted = false; fineActive = false;
        fineReachesTarget = false; fineEndZ = Double.NaN; fineEndX = Double.NaN; fineFailures = 0;
        holdTicks = 0;
        lastDest = "";
        lastElytra = false;
        lastRiding = false;
        elytraCruise = Double.NaN;
    }

    public static void tick(Waypoint target, boolean smart) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        // Missing player, level or target wipes all route state, so a later target starts clean.
        if (player == null || level == null || target == null) {
            reset();
            return;
        }
        boolean boat = hasBoat(player);
        boolean riding = ridingBoat(player);
        boolean elytra = elytraPreferred(player, target);
        // Coordinates are rounded, so sub-block changes of the target do not count as a new
        // destination. The dimension prefix keeps equal coordinates in different dimensions apart.
        String destKey = target.dimension + ":" + Math.round(target.x) + "," + Math.round(target.y)
                + "," + Math.round(target.z);
        if (elytra) {
            // A new destination picks a new cruise altitude.
            if (!destKey.equals(lastDest)) elytraCruise = Double.NaN;
            current = elytraRoute(player, target);
            // The elytra branch rebuilds the route on every tick and never merges or submits fine
            // work. lastElytra = true makes the first tick back on foot force a replan.
            holdTicks = 4;
            lastBoat = boat; lastRiding = riding; lastElytra = true;
            lastSmart = smart; lastDest = destKey;
            return;
        }
        // Take a completed fine result before deciding whether replanning is needed; its first node is
        // the current player position.
        mergeFine(level, player, target, boat);
        // held is the trimmed route, with nodes behind the player dropped and the distance, time
        // and cue recomputed.
        NavigationRoute held = current;
        if (held != null && !held.nodes().isEmpty()) {
            held = trimAndRefresh(held, player, target, boat);
            current = held;
        }

        // With no route, stray is infinite, which forces a replan below.
        double stray = held == null ? Double.POSITIVE_INFINITY
                : held.stray(player.getX(), player.getZ());
        boolean destChanged = !destKey.equals(lastDest) || smart != lastSmart;
        // Leaving elytra flight counts as a travel-mode change, like boarding or losing a boat.
        boolean boatChanged = boat != lastBoat || riding != lastRiding || lastElytra;
        boolean empty = held == null || held.nodes().isEmpty();
        // The held route is running out while the target is still far away.
        boolean needMore = !empty && remainingLength(held) < NEED_MORE
                && distTo(player, target) > 36.0;
        // A coarse route much longer than the direct distance is replaced by a fresh search.
        boolean looping = !empty && !fineActive && holdTicks == 0
                && remainingLength(held) > Math.max(48.0, distTo(player, target) * 1.75);
        fineAge++;
        // A fine route that stops short of the target and is nearly used up forces a replan.
        boolean fineEnding = fineActive && !fineReachesTarget && fineAge >= 20
                && !fineRunning && Double.isFinite(fineEndX) && Math.hypot(fineEndX - player.getX(),
                fineEndZ - player.getZ()) < FINE_RENEW;
        boolean force = empty || destChanged || boatChanged || stray >= STRAY_REPLAN || looping || fineEnding;
        // A short coarse route is extended only once the hold period has run out.
        boolean soft = needMore && !fineActive;
        // Periodically refine again so the route follows world changes.
        if (smart && !riding && !force && ++fineRefresh >= FINE_REFRESH_TICKS) {
            fineRefresh = 0; fineWanted = true;
        }
        // Runs before the keep-or-replan decision, so a pending request starts even on ticks that
        // keep the held route.
        submitFine(level, player, target, boat, riding, smart);

        // The route is kept when nothing forces a replan and either there is no soft need or the
        // hold is still running. Example: soft with holdTicks 5 keeps the route and counts down;
        // soft with holdTicks 0 replans.
        if (!force && (!soft || holdTicks > 0)) {
            if (holdTicks > 0) holdTicks--;
            lastBoat = boat; lastRiding = riding; lastElytra = false;
            lastSmart = smart; lastDest = destKey;
            return;
        }

        try {
            // A fine route still valid for the same destination, mode and position stays on
            // screen, while the new coarse route only becomes the base for the next refinement.
            boolean keepShown = fineActive && !empty && !destChanged && !boatChanged && stray < STRAY_REPLAN
                    && !looping;
            NavigationRoute next = smart ? search(level, player, target, boat, riding)
                    : straight(player, target, boat);
            coarseBase = next;
            // A replan that keeps the fine route visible only replaces the coarse base underneath
            // for the next refinement.
            if (!keepShown) {
                current = next;
                fineActive = false; fineReachesTarget = false; fineEndZ = Double.NaN; fineEndX = Double.NaN;
            }
            // Any result still in flight was planned against the old coarse base. Bumping the
            // generation makes mergeFine drop it.
            fineGeneration++;
            fineWanted = smart && !riding;
            fineRefresh = 0;
            holdTicks = HOLD_TICKS;
            // Starts refinement at once if the worker is idle. Otherwise fineWanted stays true and
            // a later tick submits it.
            submitFine(level, player, target, boat, riding, smart);
        } catch (RuntimeException | LinkageError error) {
            DorneNo.LOGGER.debug("Direction route failed, using straight line", error);
            // On failure, a route that existed is kept. Only an empty one falls back to a straight
            // line.
            current = empty ? straight(player, target, boat) : held;
        }
        lastBoat = boat; lastRiding = riding; lastElytra = false;
        lastSmart = smart; lastDest = destKey;
    }

    /** Picks the route node the player should steer toward, or null when none is usable. */
    public static NavigationRoute.Node steer(LocalPlayer player) {
        // steer only reads current; tick must have built it.
        NavigationRoute route = current;
        if (route == null || route.nodes().isEmpty()) return null;
        // For gliding, the first node at least 18 blocks ahead of the closest node, else the last
        // node, so the aim point does not jitter near the player.
        if (route.cue() == NavigationRoute.Cue.ELYTRA) {
            int closest = route.closestIndex(player.getX(), player.getZ());
            var nodes = route.nodes();
            for (int i = closest; i < nodes.size(); i++) {
                NavigationRoute.Node node = nodes.get(i);
                if (Math.hypot(node.x() - player.getX(), node.z() - player.getZ()) >= 18.0) return node;
            }
            return nodes.get(nodes.size() - 1);
        }
        ClientLevel level = Minecraft.getInstance().level;
        boolean riding = ridingBoat(player);

        // On foot with a fine route, aim at the point a short distance further along it.
        if (fineActive && !riding) {
            NavigationRoute.Node ahead = route.pointAlong(player.getX(), player.getZ(), 4.5);
            if (ahead != null) {
                return ahead;
            }
        }
        if (riding) {
            NavigationRoute.Node landing = landingSteer(route, player, level);
            if (landing != null) return landing;
        }
        // The route's own choice is taken only if it is not UNKNOWN, can be reached in a straight
        // line, and lies toward the route's end.
        NavigationRoute.Node preferred = route.steer(player.getX(), player.getZ());
        if (preferred != null && usableSteer(level, player, preferred, riding)
                && aheadOf(player, preferred, route)) return preferred;
        // Fallback: the first node from the closest one onward that is ahead, unobstructed and 4
        // to 28 blocks away. Null when none qualifies.
        int closest = route.closestIndex(player.getX(), player.getZ());
        var nodes = route.nodes();
        for (int i = closest; i < nodes.size(); i++) {
            NavigationRoute.Node node = nodes.get(i);
            if (!aheadOf(player, node, route) || !usableSteer(level, player, node, riding)) continue;
            double dist = Math.hypot(node.x() - player.getX(), node.z() - player.getZ());
            if (dist < 4 || dist > 28) continue;
            return node;
        }
        return null;
    }

    /** Whether the current route comes from the fine planner. */
    public static boolean fineActive() {
        return fineActive;
    }

    /** Starts at most one fine search on the worker when one is wanted and none is running. */
    private static void submitFine(ClientLevel level, LocalPlayer player, Waypoint target, boolean boat,
                                   boolean riding, boolean smart) {
        // Also skipped while riding, outside smart mode, or without a coarse base to guide the
        // goal.
        if (!fineWanted || fineRunning || !smart || riding || coarseBase == null
                || coarseBase.nodes().isEmpty()) return;
        // fineWanted is cleared before submitting. If the executor rejects the task, only
        // fineRunning is restored, so the request waits for the next trigger.
        fineWanted = false; fineRunning = true;
        // Captured now. By the time the result arrives, reset or a replan may have moved
        // fineGeneration on.
        int generation = fineGeneration;
        // Capture all planner input on this thread; the worker never touches the player or the route.
        // `grounded` only decides whether a failed search counts as a failure.
        double px = player.getX(), py = player.getY(), pz = player.getZ();
        double tx = target.x, ty = target.y, tz = target.z;
        int maxDrop = fallBudget(player);
        VoxelPlanner.Options options = plannerOptions(player, level, boat);
        boolean grounded = player.onGround() || player.isInWater();
        // Interior state comes from the last coarse search, not from a fresh check here.
        boolean interior = lastInterior;
        var coarse = coarseBase.nodes();
        boolean coarseComplete = !coarseBase.incomplete();
        try {
            FINE_WORKER.execute(() -> {
                try {
                    FineResult done = planFine(generation, level, px, py, pz, tx, ty, tz, coarse,
                            coarseComplete, interior, maxDrop, options);
                    if (done == null) {
                        // Only a search started on the ground or in water counts as a failure.
                        if (grounded) fineFailures++;
                    } else {
                        // Progress clears the failure count. A search without progress adds one
                        // only if it began on the ground or in water.
                        fineFailures = done.progress ? 0 : fineFailures + (grounded ? 1 : 0);
                        fineDone.set(done);
                    }
                } catch (RuntimeException | LinkageError error) {
                    DorneNo.LOGGER.debug("Fine route planning failed", error);
                } finally { fineRunning = false; }
            });
        } catch (RuntimeException rejected) {
            fineRunning = false;
        }
    }

    /** The highest drop the planner may take: health plus absorption minus a reserve (larger when
     *  hungry), plus three. Invulnerable players get a fixed budget. */
    static int fallBudget(Player player) {
        // Example: 20 health, no absorption, food 20 gives reserve 6 and a budget of 3 + 14 = 17;
        // at food 5 the reserve is 10 and the budget is 13. At 4 health the difference is clamped
        // to 0, giving 3.
        if (player.getAbilities().invulnerable) return 23;
        float health = player.getHealth() + player.getAbsorptionAmount();
        float reserve = player.getFoodData().getFoodLevel() < 7 ? 10f : 6f;
        return 3 + Math.max(0, (int) Math.floor(health - reserve));
    }

    private static boolean waterWithin(NavigationRoute route, double px, double pz, double within) {
        // Probes the route once per block from the player, up to within blocks ahead, and stops at
        // the first WATER node.
        for (double d = 0; d <= within; d += 1) {
            NavigationRoute.Node n = route.pointAlong(px, pz, d);
            if (n != null && n.kind() == NavigationRoute.Kind.WATER) return true;
        }
        return false;
    }

    /** Consecutive fine searches that made no progress. A result counts as progress when it reaches
     *  its goal or ends more than 2.5 blocks from where it started. */
    private static volatile int fineFailures;

    public static int fineFailures() {
        return fineFailures;
    }

    /** Runs on the background worker; only captured inputs cross the thread boundary. */
    private static FineResult planFine(int generation, ClientLevel level, double px, double py, double pz,
                                       double tx, double ty, double tz, List<NavigationRoute.Node> coarse,
                                       boolean coarseComplete, boolean interior, int maxDrop,
                                       VoxelPlanner.Options options) {
        // Range of the fine search: 64 blocks outdoors, 96 in interiors.
        double range = interior ? FINE_RANGE_INTERIOR : FINE_RANGE;
        double gx = tx, gy = ty, gz = tz, dist = Math.hypot(tx - px, tz - pz);
        // The waypoint itself is the goal only when it lies horizontally within range.
        boolean toTarget = dist <= range;
        // Passed to VoxelPlanner.plan with the 2.5 or 4.5 given there. It widens as the goal gets
        // less exact: 1.6 at the waypoint, 2.5 at a coarse node, 4 on the straight fallback.
        double reachH = 1.6;
        List<NavigationRoute.Node> tail = List.of();
        if (!toTarget) {
            // The player may have moved since the coarse route was built, so the walk along it
            // starts at the closest node.
            int closest = 0;
            double best = Double.POSITIVE_INFINITY;
            for (int i = 0; i < coarse.size(); i++) {
                double d = Math.hypot(coarse.get(i).x() - px, coarse.get(i).z() - pz);
                if (d < best) { best = d; closest = i; }
            }
            // Goal = the first coarse node at least `range` along the route from the player.
            int goalIndex = -1;
            double along = 0;
            // Example with range 64 and segments of 30, 30 and 10 blocks: along reaches 30, 60,
            // then 70, so the goal is three nodes past the closest one. goalIndex stays -1 when
            // the coarse route is shorter than the range.
            for (int i = closest; i < coarse.size() - 1; i++) {
                along += Math.hypot(coarse.get(i + 1).x() - coarse.get(i).x(),
                        coarse.get(i + 1).z() - coarse.get(i).z());
                if (along >= range) { goalIndex = i + 1; break; }
            }
            reachH = 2.5;
            // Interiors never use a coarse node as goal; they always take the straight fallback
            // below.
            if (goalIndex >= 0 && !interior) {
                NavigationRoute.Node goal = coarse.get(goalIndex);
                gx = goal.x(); gz = goal.z();
                // An unknown node has no scanned height; leave the height open to the planner.
                gy = goal.kind() == NavigationRoute.Kind.UNKNOWN ? Double.NaN : goal.y() - 0.12;
                // The coarse nodes past the goal. mergeFine appends them only if the planner
                // reaches that goal.
                tail = List.copyOf(coarse.subList(goalIndex + 1, coarse.size()));
            } else {
                // No usable coarse goal: plan straight toward the target instead.
                gx = px + (tx - px) / dist * range; gz = pz + (tz - pz) / dist * range;
                gy = Double.NaN; reachH = 4;
            }
        }
        // The deadline is an absolute System.nanoTime value, 60 ms after the search starts.
        VoxelPlanner.Result result = new VoxelPlanner(level, maxDrop, options).plan(
                px, py, pz, gx, gy, gz, reachH, toTarget ? 2.5 : 4.5,
                FINE_NODES, System.nanoTime() + FINE_NANOS);
        // Null, or a path of fewer than two nodes, means no usable route. submitFine counts that
        // as a failure if the player was grounded.
        if (result == null || result.nodes().size() < 2) return null;
        NavigationRoute.Node last = result.nodes().get(result.nodes().size() - 1);
        // Example: an unreached goal whose last node lies 3 blocks from the start still counts as
        // progress (3 > 2.5).
        boolean progress = result.reached()
                || Math.hypot(last.x() - px, last.z() - pz) > 2.5;
        return new FineResult(generation, level, result.nodes(), tail,
                result.reached(), toTarget && result.reached(), progress, result.actions());
    }

    /** Adopts a finished fine result of the current generation. A result that reached a local goal
     *  keeps the remaining coarse tail behind it. */
    private static void mergeFine(ClientLevel level, LocalPlayer player, Waypoint target, boolean boat) {
        // getAndSet consumes the result even when it is then rejected.
        FineResult done = fineDone.getAndSet(null);
        // A level change, reset or coarse replan since submission makes the result stale.
        if (done == null || done.generation != fineGeneration || done.level != level) return;
        List<NavigationRoute.Node> nodes = new ArrayList<>(done.nodes.size() + done.tail.size() + 1);
        // The merged route starts at the player's current position, with the same +0.12 offset and
        // LAND kind that the other builders use.
        nodes.add(new NavigationRoute.Node(player.getX(), player.getY() + 0.12,
                player.getZ(), NavigationRoute.Kind.LAND));
        // The result was planned from an older position; start from whichever of its first few
        // nodes is closest to the player now.
        var fine = done.nodes;
        int first = 0;
        // Only the first four planned nodes are compared, so an old position is trimmed without
        // scanning the whole path.
        for (int i = 1; i < Math.min(fine.size(), 4); i++) {
            if (Math.hypot(fine.get(i).x() - player.getX(), fine.get(i).z() - player.getZ())
                    < Math.hypot(fine.get(first).x() - player.getX(), fine.get(first).z() - player.getZ())) first = i;
        }
        nodes.addAll(fine.subList(first, fine.size()));
        boolean incomplete;
        // Reaching a local goal keeps the coarse tail, and completeness follows the coarse base.
        // Otherwise the route is complete only if the waypoint itself was reached.
        if (done.reached && !done.toTarget) { nodes.addAll(done.tail); incomplete = coarseBase.incomplete(); }
        else incomplete = !done.toTarget;
        // The end is taken from the planner's nodes, without the tail, so fineEnding measures how
        // close the refined part is to running out.
        var end = done.nodes.get(done.nodes.size() - 1);
        fineEndX = end.x();
        fineEndZ = end.z();
        fineActive = true;
        actions = done.actions;
        fineAge = 0;
        fineReachesTarget = done.toTarget;
        Remaining remaining = remainingOf(nodes, player.getX(), player.getY(), player.getZ(), boat, target, incomplete);
        // A fine route never reports boat use or fireworks.
        current = new NavigationRoute(nodes, remaining.blocks, remaining.seconds, false, incomplete,
                cueOf(nodes, player, boat), 0);
    }

    /** True when the node lies on the same side of the player as the route's last node. */
    private static boolean aheadOf(LocalPlayer player, NavigationRoute.Node node, NavigationRoute route) {
        if (node == null || route.nodes().isEmpty()) return false;
        // Standing on the route's end, every node counts as ahead.
        var dest = route.nodes().get(route.nodes().size() - 1);
        // Compares the direction to the node with the direction to the route's end.
        double fdx = dest.x() - player.getX(), fdz = dest.z() - player.getZ();
        double ndx = node.x() - player.getX(), ndz = node.z() - player.getZ();
        if (fdx * fdx + fdz * fdz < 1.0) return true;
        // Example: the end lies 10 blocks east (fdx 10) and the node 2 blocks west (ndx -2); the
        // dot product is -20, so the node is behind.
        return fdx * ndx + fdz * ndz > 0;
    }

    /** True when a solid block stands in the way between the player and the given point. */
    public static boolean blockedTo(LocalPlayer player, double x, double z) {
        // Uses the player's own Y as the target height, so only the horizontal line is tested.
        return blocked(Minecraft.getInstance().level, player,
                new NavigationRoute.Node(x, player.getY(), z, NavigationRoute.Kind.LAND));
    }

    public static double etaSeconds(Waypoint target) {
        LocalPlayer player = Minecraft.getInstance().player;
        // -1 signals no estimate.
        if (player == null || target == null) return -1;
        NavigationRoute route = current;
        // Uses the route's time when it has one; otherwise the straight horizontal distance at the
        // speed of the current travel mode.
        if (route != null && !route.nodes().isEmpty() && route.remainingSeconds() > 0) {
            return route.remainingSeconds();
        }
        return Math.hypot(player.getX() - target.x, player.getZ() - target.z) / assumedSpeed(player, false);
    }

    /** Distance left along the current route. Without a route distance, the direct 3D distance to
     *  the waypoint. */
    public static double remainingBlocks(Waypoint target) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || target == null) return 0;
        NavigationRoute route = current;
        // Unlike the fallback in etaSeconds, this one includes the height difference.
        if (route != null && route.remainingBlocks() > 0) return route.remainingBlocks();
        double dx = player.getX() - target.x, dy = player.getY() - target.y, dz = player.getZ() - target.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    static boolean hasBoat(Player player) {
        // Checks riding, then each slot and the offhand, then the inventory-wide tag lookup. An
        // exception in the last step counts as no boat.
        if (ridingBoat(player) || inventoryHasBoat(player)) return true;
        try {
            return player.getInventory().contains(ItemTags.BOATS)
                    || player.getInventory().contains(ItemTags.CHEST_BOATS);
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    static boolean ridingBoat(Player player) {
        Entity vehicle = player.getVehicle();
        // Decided from the vehicle's description id, not its class.
        return vehicle != null && boatName(vehicle.getType().getDescriptionId());
    }

    /** Matches ids whose last part contains "boat" or ends in "raft". */
    static boolean boatName(String descriptionId) {
        // Example: "entity.minecraft.oak_boat" gives "oak_boat", which matches, and "bamboo_raft"
        // ends in "raft". An id without '.' is used whole, since lastIndexOf returns -1.
        String path = descriptionId.substring(descriptionId.lastIndexOf('.') + 1);
        return path.contains("boat") || path.endsWith("raft");
    }

    /** Assumed horizontal speed in blocks per second for the player's current mode of travel. */
    static float assumedSpeed(Player player, boolean boatPreferred) {
        // Checked in order: gliding, creative flight, boat, swimming, sprint.
        if (player.isFallFlying()) return ELYTRA;
        if (player.getAbilities().flying) return FLY;
        // A boat is assumed only when riding, or when one is preferred and the player is already
        // in water.
        if (ridingBoat(player) || (boatPreferred && (player.isInWater() || player.isSwimming()))) {
            return BOAT;
        }
        return player.isSwimming() || player.isInWater() ? SWIM : SPRINT;
    }

    /** Elytra routing is used only while the player is already gliding. */
    private static boolean elytraPreferred(LocalPlayer player, Waypoint target) {
        if (player.isFallFlying()) return true;
        return false;
    }

    /**
     * An exception while reading the inventory size counts as no boat.
     */
    private static boolean inventoryHasBoat(Player player) {
        var inventory = player.getInventory();
        int size;
        try { size = inventory.getContainerSize(); }
        catch (RuntimeException | LinkageError ignored) { return false; }
        for (int i = 0; i < size; i++) if (isBoatStack(inventory.getItem(i))) return true;
        // The offhand is checked on its own after the numbered slots.
        return isBoatStack(player.getOffhandItem());
    }

    /**
     * Matches boat item tags or, failing those, a boat-like item id.
     */
    private static boolean isBoatStack(ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && (stack.is(ItemTags.BOATS) || stack.is(ItemTags.CHEST_BOATS)
                || boatName(stack.getItem().getDescriptionId()));
    }

    /** Builds a straight line toward the target with a climb/cruise/descent height profile; no
     *  obstacle avoidance. */
    private static NavigationRoute elytraRoute(LocalPlayer player, Waypoint target) {
        double px = player.getX(), py = player.getY(), pz = player.getZ();
        double dx = target.x - px, dz = target.z - pz;
        double horiz = Math.hypot(dx, dz);
        // Clamped to 1 so the unit direction below stays finite when the player is over the
        // target.
        if (horiz < 1.0) horiz = 1.0;
        double ux = dx / horiz, uz = dz / horiz;
        // The cruise altitude stays fixed for a destination unless the player drifts more than 48
        // blocks from it vertically.
        if (Double.isNaN(elytraCruise) || Math.abs(py - elytraCruise) > 48.0) {
            elytraCruise = cruiseAltitude(py, target.y);
        }
        double cruise = elytraCruise;
        // Nodes closer than this are skipped so the line starts a little ahead of the player.
        double ahead = Math.min(16.0, Math.max(10.0, horiz * 0.12));
        int rockets = fireworksFor(horiz, target.y - py, Math.max(0.0, cruise - py));
        // Without fireworks only a lower destination is assumed reachable at full gliding speed.
        float speed = rockets > 0 || target.y <= py + 4.0 ? ELYTRA : 16.0f;
        var nodes = new ArrayList<NavigationRoute.Node>();
        // About one node per 8 blocks, with at least 4 steps. Example: 100 blocks gives 13 steps
        // about 7.7 blocks apart.
        int steps = Math.max(4, (int) Math.ceil(horiz / 8.0));
        for (int i = 0; i <= steps; i++) {
            double along = horiz * i / steps;
            if (along < ahead) continue;
            double y;
            y = elytraHeight(along, horiz, py, target.y, cruise);
            // Each node is placed 3.4 below the height of the profile.
            nodes.add(new NavigationRoute.Node(px + ux * along, y - 3.4, pz + uz * along,
                    NavigationRoute.Kind.AIR));
        }
        // If every node fell inside the skipped stretch (flights shorter than it), one node is
        // placed just above the target.
        if (nodes.isEmpty())
            nodes.add(new NavigationRoute.Node(target.x, target.y + 0.5, target.z,
                    NavigationRoute.Kind.AIR));
        // The distance is reported as at least 8 blocks, even close to the target.
        double remain = Math.max(8.0, horiz - ahead);
        double climb = Math.max(0.0, cruise - py);
        // Climbing and descending add to the estimated travel time.
        double drop = Math.max(0.0, cruise - target.y);
        // Example: 200 blocks left, 10 blocks of climb and 30 of drop give 200 + 3.5 + 4.5 = 208
        // weighted blocks, or about 6.9 s at 30 blocks per second.
        double path = remain + climb * 0.35 + drop * 0.15;
        return new NavigationRoute(
                nodes, remain, path / speed, false, false, NavigationRoute.Cue.ELYTRA, rockets);
    }

    private static double cruiseAltitude(double py, double ty) {
        double maxY = 320.0;
        // Without a level, the cap is 320; with one, the level's top minus 6.
        ClientLevel level = Minecraft.getInstance().level; if (level != null) maxY = level.getMaxY() - 6.0;
        double cruise;
        if (ty > py + 6.0)       // higher target: cruise above it
            cruise = ty + 10.0;
        else if (ty < py - 8.0)  // lower target: hold the current height
            cruise = py;
        else                     // similar height: cruise a little above both
            cruise = Math.max(py, ty) + 8.0;
        // Examples: from Y 70 to a target at 100, cruise at 110; from 100 to 60, hold 100; from 70
        // to 72, cruise at 80. Each result is capped at the top limit.
        return Math.min(cruise, maxY);
    }

    private static double elytraHeight(double along, double horiz, double py, double ty, double cruise) {
        // Smooth climb at the start and smooth descent at the end, cruise height in between.
        double climbNeed = Math.max(0.0, cruise - py), drop = Math.max(0.0, cruise - ty);
        // The climb takes 8 blocks of run per block of height (at least 28 blocks), but no more
        // than 35% of the flight. The descent takes 10 per block (at least 28), but no more than
        // 60%.
        double climbDist = climbNeed > 0.5 ? Math.min(horiz * 0.35, Math.max(28.0, climbNeed * 8.0)) : 0.0;
        double descendDist = drop > 0.5 ? Math.min(horiz * 0.60, Math.max(28.0, drop * 10.0)) : 0.0;
        // Example: from 70 to a cruise of 80 over 200 blocks, the climb spans min(70, 80) = 70
        // blocks. Halfway, at 35 blocks, the smoothed fraction is 0.5, giving height 75.
        if (climbDist > 0.0 && along <= climbDist)
            return py + (cruise - py) * smooth(along / climbDist);
        if (descendDist > 0.0 && along >= horiz - descendDist)
            return cruise + (ty - cruise) * smooth((along - (horiz - descendDist)) / descendDist);
        return cruise;
    }

    /**
     * Smoothstep: maps 0, 0.5 and 1 to themselves, with zero slope at both ends, so the height
     * profile joins the cruise level without a kink.
     */
    private static double smooth(double t) { t = Mth.clamp(t, 0.0, 1.0); return t * t * (3.0 - 2.0 * t); }

    /**
     * Estimated rocket count, shown with the route and used in elytraRoute to decide the assumed
     * speed.
     */
    private static int fireworksFor(double horiz, double destDy, double climb) {
        // Short, nearly level flights need no fireworks.
        if (horiz < 12.0 && Math.abs(destDy) < 6.0) return 0;
        double glideDrop = horiz * 0.10;
        // A clearly lower destination is glided to; only very long runs need fireworks.
        if (destDy <= -glideDrop * 0.4 && climb < 4.0)
            return horiz > 220.0 ? Math.max(0, (int) Math.ceil((horiz - 180.0) / 140.0)) : 0;
        // Otherwise one firework per stretch of distance plus extra for a large climb.
        int along = (int) Math.ceil(Math.max(0.0, horiz - 36.0) / 95.0);
        int up = climb > 6.0 ? (int) Math.ceil(climb / 32.0) : 0;
        return along + up;
    }

    private static NavigationRoute straight(LocalPlayer player, Waypoint target, boolean boat) {
        double dist = Math.hypot(player.getX() - target.x, player.getZ() - target.z);
        float speed = assumedSpeed(player, boat && player.isInWater());
        // A one-node route at the player, marked incomplete. The distance and time are passed in
        // directly, not computed from nodes.
        List<NavigationRoute.Node> nodes = List.of(
                new NavigationRoute.Node(player.getX(), player.getY() + 0.12,
                        player.getZ(), NavigationRoute.Kind.LAND));
        return new NavigationRoute(nodes, dist, dist / speed, false, true,
                NavigationRoute.Cue.NONE, 0);
    }

    private static NavigationRoute search(ClientLevel level, LocalPlayer player, Waypoint target,
                                          boolean boat, boolean riding) {
        // A dimension with a ceiling, or a spot without sky under at least 16 blocks of surface,
        // counts as interior. Riding a boat never does.
        boolean interior = !riding && (level.dimensionType().hasCeiling()
                || !level.canSeeSky(player.blockPosition())
                && level.getHeight(Heightmap.Types.WORLD_SURFACE, player.getBlockX(),
                player.getBlockZ()) >= player.getBlockY() + 16);
        lastInterior = interior;
        double dist = distTo(player, target);
        // Finest grid indoors and for short distances, coarser grids for long outdoor distances.
        int step = interior ? 2 : dist > 420 ? 8 : dist > 140 ? 4 : 2;
        // Interiors search at most 96 blocks ahead, outdoors 320.
        double reach = interior ? 96.0 : LOOKAHEAD;
        return astar(level, player, target, boat, riding,
                clampGoal(player, target, reach), step, interior);
    }

    // Limits the search goal to at most `reach` blocks from the player in the target's direction.
    private static double[] clampGoal(LocalPlayer player, Waypoint target, double reach) {
        double dx = target.x - player.getX(), dz = target.z - player.getZ();
        double dist = Math.hypot(dx, dz);
        if (dist <= reach || dist < 1) return new double[]{target.x, target.z};
        return new double[]{player.getX() + dx / dist * reach,
                player.getZ() + dz / dist * reach};
    }

    private static NavigationRoute astar(ClientLevel level, LocalPlayer player, Waypoint target,
                                         boolean boat, boolean riding, double[] goal, int step, boolean interior) {
        double goalX = goal[0], goalZ = goal[1];
        // floorDiv keeps negative coordinates in the right cell; -1 with step 4 is cell -1, not 0.
        int startX = Math.floorDiv(player.getBlockX(), step);
        int startZ = Math.floorDiv(player.getBlockZ(), step);
        int goalCellX = Math.floorDiv((int) Math.floor(goalX), step);
        int goalCellZ = Math.floorDiv((int) Math.floor(goalZ), step);
        // Example: step 4 gives max(8, 20) = 20 cells of margin; step 8 gives 10.
        int pad = Math.max(8, PAD_BLOCKS / step);
        int minX = Math.min(startX, goalCellX) - pad, maxX = Math.max(startX, goalCellX) + pad;
        int minZ = Math.min(startZ, goalCellZ) - pad, maxZ = Math.max(startZ, goalCellZ) + pad;
        int width = maxX - minX + 1, height = maxZ - minZ + 1;
        // Grids of more than 48,400 cells (220 × 220) fall back to a straight line instead of
        // allocating.
        if (width * height > 48_400) return straight(player, target, boat);

        int cells = width * height;
        // Per-cell arrays indexed z * width + x. sampled marks cells already scanned, and cellY
        // and kind cache their results.
        float[] gScore = new float[cells];
        int[] parent = new int[cells];
        byte[] sampled = new byte[cells];
        short[] cellY = new short[cells];
        byte[] kind = new byte[cells];
        Arrays.fill(gScore, Float.POSITIVE_INFINITY);
        Arrays.fill(parent, -1);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        Scanner scanner = new Scanner(level, pos, interior, player.getBlockY(), boat);
        int start = index(startX, startZ, minX, minZ, width, height);
        int goalIdx = index(goalCellX, goalCellZ, minX, minZ, width, height);
        if (start < 0 || goalIdx < 0) return straight(player, target, boat);

        sample(scanner, startX, startZ, step, start, sampled, cellY, kind);
        // The player is already standing there, so a start cell scanned as blocked or lava is
        // treated as passable at the player's height.
        if (kind[start] == BLOCKED || kind[start] == LAVA) {
            kind[start] = riding ? WATER : LAND;
            cellY[start] = (short) Math.round(player.getY());
        }
        gScore[start] = 0;
        // Entries hold the cell and the float bits of its f score. A cell may be queued several
        // times. A stale copy re-expands with the cell's current gScore, so it only repeats work.
        PriorityQueue<int[]> open = new PriorityQueue<>(
                Comparator.comparingDouble(a -> Float.intBitsToFloat(a[1])));
        open.add(new int[]{start, Float.floatToIntBits(
                heuristic(startX, startZ, goalCellX, goalCellZ, step, boat))});
        long deadline = System.nanoTime() + MAX_NANOS;
        int expanded = 0;
        boolean reached = false;
        // The first four directions are straight and the last four diagonal; the dir < 4 test
        // relies on this order.
        int[] dx = {1, -1, 0, 0, 1, 1, -1, -1};
        int[] dz = {0, 0, 1, -1, 1, -1, 1, -1};
        while (!open.isEmpty() && expanded < MAX_EXPAND && System.nanoTime() < deadline) {
            int currentIdx = open.poll()[0];
            int cx = minX + currentIdx % width;
            int cz = minZ + currentIdx / width;
            // The goal is detected when it is taken from the queue, not when it is first reached.
            if (currentIdx == goalIdx) { reached = true; break; }
            expanded++;
            for (int dir = 0; dir < 8; dir++) {
                int nx = cx + dx[dir], nz = cz + dz[dir];
                int ni = index(nx, nz, minX, minZ, width, height);
                if (ni < 0 || !sample(scanner, nx, nz, step, ni, sampled, cellY, kind)) continue;
                // Every span must be walkable along its whole length, not merely at its two endpoints.
                if (!walkableBetween(scanner, cx * step + step / 2, cz * step + step / 2,
                        nx * step + step / 2, nz * step + step / 2, boat)) continue;
                float distBlock = (dir < 4 ? 1f : 1.4142f) * step;
                float cost = moveCost(kind[currentIdx], cellY[currentIdx], kind[ni], cellY[ni], distBlock, boat);
                if (cost < 0) continue;
                float tentative = gScore[currentIdx] + cost;
                // Equal-cost alternatives within 0.001 are not re-queued.
                if (tentative + 0.001f >= gScore[ni]) continue;
                gScore[ni] = tentative;
                parent[ni] = currentIdx;
                float f = tentative + heuristic(nx, nz, goalCellX, goalCellZ, step, boat);
                open.add(new int[]{ni, Float.floatToIntBits(f)});
            }
        }
        // When the search stops early, the end is the best scored cell reached so far, not
        // necessarily a cell next to the goal.
        int end = reached ? goalIdx : bestOpen(gScore, kind, minX, minZ, width, height, goalCellX, goalCellZ, step, start);
        // A chosen end with no parent other than the start has no path back, so a straight line is
        // used.
        if (parent[end] < 0 && end != start) return straight(player, target, boat);

        List<NavigationRoute.Node> raw = new ArrayList<>();
        int guard = 0;
        // guard limits the walk to the number of cells, so the parent chain cannot loop forever.
        for (int at = end; at >= 0 && guard++ < cells; at = parent[at]) {
            int cx = minX + at % width;
            int cz = minZ + at / width;
            raw.add(nodeAt(cx, cz, step, cellY[at], kind[at]));
            if (at == start) break;
        }
        if (raw.isEmpty()) return straight(player, target, boat);
        // The route starts at the player's exact position.
        raw.add(new NavigationRoute.Node(player.getX(), player.getY() + 0.12, player.getZ(),
                kindToEnum(kind[start])));
        Collections.reverse(raw);
        // Incomplete when the search stopped early or the goal was clamped short of the target.
        boolean incomplete = !reached || Math.hypot(target.x - goalX, target.z - goalZ) > 8;

        List<NavigationRoute.Node> nodes = raw;
        // Smooth before draping so the drape samples the final line instead of the grid staircase.
        nodes = stringPull(scanner, nodes, boat);
        nodes = drape(scanner, nodes);
        nodes = roundWater(nodes);
        // Re-stamp heights and kinds after corner rounding.
        nodes = restickY(scanner, nodes);
        // Counts ice as well as water.
        boolean usesBoat = boat && hasWater(nodes);
        Remaining remaining = remainingOf(nodes, player.getX(), player.getY(), player.getZ(),
                boat, target, incomplete);
        return new NavigationRoute(nodes, remaining.blocks, remaining.seconds,
                usesBoat, incomplete, cueOf(nodes, player, boat), 0);
    }

    /** Drops nodes already behind the player (keeping one) and recomputes the remaining distance,
     *  time and cue. */
    private static NavigationRoute trimAndRefresh(NavigationRoute route, LocalPlayer player, Waypoint target, boolean boat) {
        var nodes = new ArrayList<NavigationRoute.Node>(route.nodes());
        if (nodes.size() >= 2) {
            int closest = route.closestIndex(player.getX(), player.getZ());
            // Keeps one node before the closest. Example: closest index 5 removes nodes 0 to 3 and
            // keeps node 4.
            if (closest > 1) nodes.subList(0, closest - 1).clear();
        }
        Remaining remaining = remainingOf(nodes, player.getX(), player.getY(), player.getZ(),
                boat, target, route.incomplete());
        return new NavigationRoute(nodes, remaining.blocks, remaining.seconds,
                route.usesBoat() && boat, route.incomplete(), cueOf(nodes, player, boat), route.fireworks());
    }

    private static Remaining remainingOf(List<NavigationRoute.Node> nodes, double px, double py,
                                         double pz, boolean boat, Waypoint target, boolean incomplete) {
        // Without a segment to walk, the answer is the straight distance to the target at sprint
        // speed.
        if (nodes.size() < 2) {
            double extra = target == null ? 0.0 : Math.hypot(px - target.x, pz - target.z);
            return new Remaining(extra, extra / SPRINT);
        }
        int closest = 0; double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            var node = nodes.get(i);
            double d = Math.hypot(node.x() - px, node.z() - pz);
            if (d < best) { best = d; closest = i; }
        }
        // When the next node is clearly closer, the closest one has already been passed.
        if (closest < nodes.size() - 1) {
            double next = Math.hypot(nodes.get(closest + 1).x() - px, nodes.get(closest + 1).z() - pz);
            // Example: closest 3 blocks away, next 2 blocks away: 2 + 0.75 < 3, so counting starts
            // from the next node.
            if (next + 0.75 < best) closest++;
        }
        double blocks = Math.hypot(nodes.get(closest).x() - px, nodes.get(closest).z() - pz);
        // The leg from the player to that node is always timed as land, at the player's Y.
        double seconds = segmentSeconds(px, py, pz, NavigationRoute.Kind.LAND,
                nodes.get(closest), boat);
        for (int i = closest; i < nodes.size() - 1; i++) {
            var a = nodes.get(i); var b = nodes.get(i + 1);
            blocks += Math.hypot(a.x() - b.x(), a.z() - b.z());
            seconds += segmentSeconds(a.x(), a.y(), a.z(), a.kind(), b, boat);
        }
        // The gap from an incomplete route's last node to the target is added at sprint speed.
        if (incomplete && target != null) {
            var last = nodes.get(nodes.size() - 1);
            double extra = Math.hypot(last.x() - target.x, last.z() - target.z);
            blocks += extra; seconds += extra / SPRINT;
        }
        return new Remaining(blocks, seconds);
    }

    private record Remaining(double blocks, double seconds) {
    }

    private static double remainingLength(NavigationRoute route) {
        // Sums every segment, including any kept behind the player, with no correction for the
        // player's position.
        var nodes = route.nodes();
        double sum = 0.0;
        for (int i = 0; i < nodes.size() - 1; i++)
            sum += Math.hypot(nodes.get(i).x() - nodes.get(i + 1).x(),
                    nodes.get(i).z() - nodes.get(i + 1).z());
        return sum;
    }

    private static NavigationRoute.Cue cueOf(List<NavigationRoute.Node> nodes, Player player, boolean boat) {
        if (nodes.isEmpty()) return NavigationRoute.Cue.NONE;
        // While riding, the cue is to leave the boat when a LAND node lies within 16 blocks along
        // the route.
        if (ridingBoat(player)) return landSoon(nodes, player.getX(), player.getZ(), 16)
                ? NavigationRoute.Cue.LEAVE_BOAT : NavigationRoute.Cue.NONE;
        // Suggest boarding when enough water or ice follows shortly ahead.
        if (!boat) return NavigationRoute.Cue.NONE;
        double along = 0; double water = 0;
        double px = player.getX(), pz = player.getZ();
        int closest = 0; double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            double d = Math.hypot(nodes.get(i).x() - px, nodes.get(i).z() - pz);
            if (d < best) { best = d; closest = i; }
        }
        for (int i = closest; i < nodes.size(); i++) {
            var node = nodes.get(i);
            if (i > closest) along += Math.hypot(node.x() - nodes.get(i - 1).x(),
                    node.z() - nodes.get(i - 1).z());
            // The scan gives up after 24 blocks unless at least 3 blocks of water or ice have been
            // seen, and ends at the first land once 5 have been.
            if (along > 24 && water < 3) break;
            if (node.kind() == NavigationRoute.Kind.WATER || node.kind() == NavigationRoute.Kind.ICE
                    || node.kind() == NavigationRoute.Kind.BLUE_ICE)
                water += i == closest ? 1
                        : Math.hypot(node.x() - nodes.get(i - 1).x(),
                        node.z() - nodes.get(i - 1).z());
            else if (water >= 5) break;
        }
        return water >= 5 ? NavigationRoute.Cue.BOARD_BOAT : NavigationRoute.Cue.NONE;
    }

    private static boolean landSoon(List<NavigationRoute.Node> nodes, double px, double pz, double within) {
        int closest = 0; double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            double d = Math.hypot(nodes.get(i).x() - px, nodes.get(i).z() - pz);
            if (d < best) { best = d; closest = i; }
        }
        double along = 0;
        for (int i = closest; i < nodes.size(); i++) {
            var node = nodes.get(i);
            if (i > closest) along += Math.hypot(node.x() - nodes.get(i - 1).x(),
                    node.z() - nodes.get(i - 1).z());
            // Distance is measured along the route from the closest node, so land just behind the
            // player does not count.
            if (along > within) return false;
            if (node.kind() == NavigationRoute.Kind.LAND) return true;
        }
        return false;
    }

    private static double segmentSeconds(double ax, double ay, double az, NavigationRoute.Kind from,
                                         NavigationRoute.Node to, boolean boat) {
        // Horizontal distance only. Under 0.001 it counts as zero time.
        double dist = Math.hypot(ax - to.x(), az - to.z());
        if (dist < 0.001) return 0;
        // Uses the search's cost model; an impassable span falls back to sprinting time.
        float cost = moveCost(kindCode(from), (short) Math.round(ay),
                kindCode(to.kind()), (short) Math.round(to.y()), (float) dist, boat);
        return cost < 0 ? dist / SPRINT : cost;
    }

    private static float moveCost(byte fromKind, short fromY, byte toKind, short toY, float dist,
                                  boolean boat) {
        // Returns seconds for the span, or -1 when it cannot be crossed. Lava at either end and a
        // blocked destination are impassable.
        if (fromKind == LAVA || toKind == LAVA || toKind == BLOCKED) return -1;
        boolean fromIce = isIce(fromKind), toIce = isIce(toKind);
        boolean water = fromKind == WATER && toKind == WATER;
        boolean liquid = waterish(fromKind) && waterish(toKind);
        // Shore means exactly one side is water or ice.
        boolean shore = waterish(fromKind) ^ waterish(toKind);
        float speed;
        float extra = 0;
        // Boat speeds: ice to ice at ice speed, blue ice if either side is blue; water mixed with
        // ice at 34; open water at boat or swim speed.
        if (boat && fromIce && toIce)
            speed = fromKind == BLUE_ICE || toKind == BLUE_ICE ? BLUE_ICE_BOAT : ICE_BOAT;
        else if (boat && liquid && (fromIce || toIce)) speed = 34.0f;
        else if (water) speed = boat ? BOAT : SWIM;
        else if (shore) {
            speed = SPRINT;
            if (boat) extra += SHORE_SECONDS;
        } else {
            speed = SPRINT;
            int dy = Math.abs((int) toY - (int) fromY);
            // Steps higher than one block over a short span, or too steep a slope, are impassable.
            float slope = dy / Math.max(1.0f, dist);
            // Example: 2 blocks up over a 2-block span (longer than 1.6) still fails, because the
            // slope 1.0 exceeds 0.85. Over a 4-block span the slope is 0.5 and the span is
            // allowed.
            if (dy > 1 && dist <= 1.6f) return -1;
            if (slope > 0.85f && dy > 1) return -1;
            // Moderate slopes slow the walker; steeper ones more so.
            if (slope > 0.25f) speed /= 1f + slope * (slope > 0.6f ? 2.2f : 1.2f);
            // Drops of more than one block cost a little extra.
            int drop = Math.max(0, (int) fromY - (int) toY);
            if (drop > 1) extra += (drop - 1) * DROP_PENALTY;
        }
        // Unscanned cells are slightly slower.
        if (toKind == UNKNOWN) speed *= 0.92f;
        // The climb penalty applies to every kind of span, water included.
        int climb = Math.max(0, (int) toY - (int) fromY);
        // Speed is floored at 0.35 so a steep slope cannot produce an unbounded cost.
        return dist / Math.max(0.35f, speed) + climb * CLIMB_PENALTY + extra;
    }

    private static boolean isIce(byte kind) { return kind == ICE || kind == BLUE_ICE; }

    private static boolean waterish(byte kind) { return kind == WATER || isIce(kind); }

    private static float heuristic(int x, int z, int gx, int gz, int step, boolean boat) {
        int dx = Math.abs(x - gx), dz = Math.abs(z - gz);
        // Octile distance in cells (0.4142 is about √2 - 1), times step to get blocks, divided by
        // sprint speed to get seconds.
        float octile = (Math.max(dx, dz) + 0.41419995f * Math.min(dx, dz)) * step;
        return octile / SPRINT;
    }

    /**
     * Picks a fallback end when the goal was not reached. The score mixes the distance still to go
     * with a small weight (0.08) on the cost already paid.
     */
    private static int bestOpen(float[] gScore, byte[] kind, int minX, int minZ, int width, int height,
                                int goalCellX, int goalCellZ, int step, int start) {
        int best = start; float bestScore = Float.POSITIVE_INFINITY;
        boolean anyLand = false;
        // First checks whether any reached cell is land, so water endings are penalised only when
        // land was an option.
        for (int i = 0; i < gScore.length; i++)
            if (gScore[i] < Float.POSITIVE_INFINITY && kind[i] == LAND) { anyLand = true; break; }
        for (int i = 0; i < gScore.length; i++) {
            if (gScore[i] >= Float.POSITIVE_INFINITY || kind[i] == LAVA || kind[i] == BLOCKED) continue;
            int cx = minX + i % width, cz = minZ + i / width;
            float h = heuristic(cx, cz, goalCellX, goalCellZ, step, false);
            float score = h + gScore[i] * 0.08f;
            // Prefer ending on land; unknown cells, and water when land was reached, score worse.
            if (kind[i] == UNKNOWN) score += 24f;
            else if (anyLand && waterish(kind[i])) score += 10f;
            else if (kind[i] == LAND) score -= 2f;
            // Strict < keeps the first cell on ties; with nothing reachable, the start is
            // returned.
            if (score < bestScore) { bestScore = score; best = i; }
        }
        return best;
    }

    /**
     * Cell kind codes. Scanner.pack stores them in the low byte, with the standing Y above it.
     */
    private static final byte LAND = 0, WATER = 1, LAVA = 2, BLOCKED = 3, UNKNOWN = 4,
            ICE = 5, BLUE_ICE = 6;

    private static boolean sample(Scanner scanner, int cellX, int cellZ, int step, int index,
                                  byte[] sampled, short[] cellY, byte[] kind) {
        // Each cell is scanned at most once per search. The return value says whether the cell can
        // be entered.
        if (sampled[index] != 0) return kind[index] != BLOCKED && kind[index] != LAVA;
        sampled[index] = 1;
        int packed = scanner.scan(cellX * step + step / 2, cellZ * step + step / 2);
        kind[index] = (byte) (packed & 0xff);
        // The arithmetic shift keeps negative Y values negative.
        cellY[index] = (short) (packed >> 8);
        return kind[index] != BLOCKED && kind[index] != LAVA;
    }

    private static boolean walkableBetween(Scanner scanner, int x0, int z0, int x1, int z1, boolean boat) {
        // Steps along the larger axis, once per block. Adjacent blocks (steps ≤ 1) pass without
        // scanning.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        if (steps <= 1) return true;
        int startPacked = scanner.scan(x0, z0);
        byte startKind = (byte) (startPacked & 0xff);
        int endPacked = scanner.scan(x1, z1);
        byte endKind = (byte) (endPacked & 0xff);
        // A span between two water or ice points with a boat is a boat span and may not touch land
        // in between.
        boolean boatSpan = boat && waterish(startKind) && waterish(endKind);
        short prevY = (short) (startPacked >> 8);
        byte prevKind = startKind;
        for (int i = 1; i <= steps; i++) {
            int x = x0 + (x1 - x0) * i / steps, z = z0 + (z1 - z0) * i / steps;
            int packed = scanner.scan(x, z);
            byte kind = (byte) (packed & 0xff);
            short y = (short) (packed >> 8);
            if (kind == LAVA || kind == BLOCKED) return false;
            if (boatSpan && kind == LAND) return false;  // a boat span may not cross land
            // On land, neighbouring samples may differ by at most one block in height.
            if (kind != WATER && !isIce(kind) && prevKind != WATER && !isIce(prevKind)
                    && Math.abs(y - prevY) > 1) return false;
            prevY = y; prevKind = kind;
        }
        return endKind != LAVA && endKind != BLOCKED;
    }

    /** While in a boat, steer toward the next land node if it is reachable and near enough;
     *  otherwise toward the last water node before it. */
    private static NavigationRoute.Node landingSteer(NavigationRoute route, LocalPlayer player, ClientLevel level) {
        // Finds the first LAND node ahead of the closest one and remembers the last water or ice
        // node before it.
        var nodes = route.nodes(); if (nodes.isEmpty()) return null;
        int closest = route.closestIndex(player.getX(), player.getZ());
        NavigationRoute.Node beach = null;
        NavigationRoute.Node lastWater = null;
        for (int i = closest; i < nodes.size(); i++) {
            NavigationRoute.Node node = nodes.get(i);
            if (node.kind() == NavigationRoute.Kind.WATER || node.kind() == NavigationRoute.Kind.ICE
                    || node.kind() == NavigationRoute.Kind.BLUE_ICE) lastWater = node;
            if (node.kind() == NavigationRoute.Kind.LAND) { beach = node; break; }
        }
        // The shore is the target only if it is unobstructed and 2 to 28 blocks away.
        if (beach != null && !blocked(level, player, beach)) {
            double d = Math.hypot(beach.x() - player.getX(), beach.z() - player.getZ());
            if (d >= 2 && d <= 28) return beach;
        }
        return lastWater != null && usableSteer(level, player, lastWater, true) ? lastWater : null;
    }

    private static boolean usableSteer(ClientLevel level, LocalPlayer player, NavigationRoute.Node node, boolean riding) {
        // UNKNOWN nodes have no scanned height, so they are never used as steering targets.
        if (node == null || node.kind() == NavigationRoute.Kind.UNKNOWN) return false;
        if (riding && node.kind() == NavigationRoute.Kind.LAND && blocked(level, player, node)) return false;
        return !blocked(level, player, node);
    }

    /**
     * Returns false when the level or target is missing, or when any sample lies in an unloaded
     * chunk.
     */
    private static boolean blocked(ClientLevel level, LocalPlayer player, NavigationRoute.Node to) {
        if (level == null || to == null) return false;
        double x0 = player.getX(), y0 = player.getY(), z0 = player.getZ();
        double dist = Math.hypot(to.x() - x0, to.z() - z0);
        // One sample per block of distance, from 1 to 10 samples.
        int steps = Math.min(10, Math.max(1, (int) Math.ceil(dist)));
        // Each sample is also taken half the player's width to either side, across the line.
        double across = dist > 0 ? player.getBbWidth() / 2 / dist : 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 1; i <= steps; i++) for (int side = -1; side <= 1; side++) {
            double t = (double) i / steps;
            int x = (int) Math.floor(x0 + (to.x() - x0) * t + (z0 - to.z()) * across * side);
            // The line's height is interpolated and raised by 0.20, and the feet and head blocks
            // must both not occlude.
            int y = (int) Math.floor(y0 + (to.y() - y0) * t + 0.20);
            int z = (int) Math.floor(z0 + (to.z() - z0) * t + (to.x() - x0) * across * side);
            if (level.getChunkSource().getChunkNow(x >> 4, z >> 4) == null) return false;
            BlockState feet = level.getBlockState(pos.set(x, y, z));
            BlockState head = level.getBlockState(pos.set(x, y + 1, z));
            if (feet.canOcclude() || head.canOcclude()) return true;
        }
        return false;
    }

    private static int index(int x, int z, int minX, int minZ, int width, int height) {
        int ix = x - minX, iz = z - minZ;
        // -1 marks a cell outside the search grid; callers skip it.
        return ix < 0 || iz < 0 || ix >= width || iz >= height ? -1 : iz * width + ix;
    }

    private static NavigationRoute.Node nodeAt(int cellX, int cellZ, int step, short standY, byte kind) {
        // Cell centre, using step / 2.0 so odd offsets are kept, at the standing height plus the
        // 0.12 node offset.
        return new NavigationRoute.Node(cellX * step + step / 2.0, standY + 0.12,
                cellZ * step + step / 2.0, kindToEnum(kind));
    }

    // Resamples every segment about once per block so each node sits on the scanned surface.
    // Blocked, lava and unknown samples get an interpolated height and the UNKNOWN kind.
    private static List<NavigationRoute.Node> drape(Scanner scanner, List<NavigationRoute.Node> nodes) {
        if (nodes.size() < 2) return nodes;
        List<NavigationRoute.Node> out = new ArrayList<>();
        // The first node is lifted onto the surface too, or kept as it is if its cell cannot be
        // scanned.
        out.add(lift(scanner, nodes.get(0)));
        for (int i = 0; i < nodes.size() - 1; i++) {
            var a = nodes.get(i); var b = nodes.get(i + 1);
            // About one sample per block of segment length, and at least one per segment.
            int steps = Math.max(1, (int) Math.round(Math.hypot(b.x() - a.x(), b.z() - a.z())));
            for (int s = 1; s <= steps; s++) {
                double t = (double) s / steps;
                double x = a.x() + (b.x() - a.x()) * t, z = a.z() + (b.z() - a.z()) * t;
                int packed = scanner.scan((int) Math.floor(x), (int) Math.floor(z));
                byte kind = (byte) (packed & 0xff);
                if (kind == BLOCKED || kind == LAVA) {
                    out.add(new NavigationRoute.Node(x, a.y() + (b.y() - a.y()) * t, z,
                            NavigationRoute.Kind.UNKNOWN));
                    continue;
                }
                if (kind == UNKNOWN) {
                    // The chunk is not loaded; keep the interpolated height.
                    out.add(new NavigationRoute.Node(x, a.y() + (b.y() - a.y()) * t, z,
                            NavigationRoute.Kind.UNKNOWN));
                    continue;
                }
                short stand = (short) (packed >> 8);
                var mapped = kind == UNKNOWN
                        ? (t > 0.5 ? b.kind() : a.kind()) : kindToEnum(kind);
                out.add(new NavigationRoute.Node(x, stand + 0.12, z, mapped));
            }
        }
        // Falls back to the input if nothing was produced.
        return out.size() < 2 ? nodes : out;
    }

    private static NavigationRoute.Node lift(Scanner scanner, NavigationRoute.Node node) {
        int packed = scanner.scan((int) Math.floor(node.x()), (int) Math.floor(node.z()));
        byte kind = (byte) (packed & 0xff);
        if (kind == BLOCKED || kind == LAVA || kind == UNKNOWN)
            return new NavigationRoute.Node(node.x(), node.y(), node.z(), node.kind());
        return new NavigationRoute.Node(node.x(), (short) (packed >> 8) + 0.12, node.z(), kindToEnum(kind));
    }

    /** Re-scans every node after corner rounding: scanned cells get their standing height and kind,
     *  blocked, lava and unknown cells keep the node as it is. */
    private static List<NavigationRoute.Node> restickY(Scanner scanner, List<NavigationRoute.Node> nodes) {
        var out = new ArrayList<NavigationRoute.Node>(nodes.size());
        for (var node : nodes) {
            int packed = scanner.scan((int) Math.floor(node.x()), (int) Math.floor(node.z()));
            byte kind = (byte) (packed & 0xff);
            // Unlike drape, unscannable nodes keep their own kind here rather than becoming
            // UNKNOWN.
            if (kind == BLOCKED || kind == LAVA || kind == UNKNOWN) { out.add(node); continue; }
            out.add(new NavigationRoute.Node(node.x(), (short) (packed >> 8) + 0.12, node.z(),
                    kindToEnum(kind)));
        }
        return out;
    }

    private static List<NavigationRoute.Node> stringPull(Scanner scanner, List<NavigationRoute.Node> nodes,
                                                         boolean boat) {
        // With fewer than three nodes there is nothing to shortcut.
        if (nodes.size() < 3) return nodes;
        List<NavigationRoute.Node> out = new ArrayList<>();
        out.add(nodes.get(0));
        for (int i = 0; i < nodes.size() - 1; ) {
            int best = i + 1;
            // Jump to the farthest node within 48 that is reachable in a straight walkable line.
            for (int j = Math.min(nodes.size() - 1, i + 48); j > i + 1; j--) {
                var a = nodes.get(i); var b = nodes.get(j);
                // Nodes more than 3 blocks higher or lower are never joined directly.
                if (Math.abs(a.y() - b.y()) > 3) continue;
                if (walkableBetween(scanner, (int) Math.floor(a.x()), (int) Math.floor(a.z()),
                        (int) Math.floor(b.x()), (int) Math.floor(b.z()), boat)) { best = j; break; }
            }
            // When no farther node passes, the next node is used, so the loop always advances.
            out.add(nodes.get(best));
            i = best;
        }
        return out.size() < 2 ? nodes : out;
    }

    // Cut route corners over water into smooth arcs. Land turns stay as waypoints (obstacle
    // safety) while detailed water segments stop reading as a step staircase.
    private static List<NavigationRoute.Node> roundWater(List<NavigationRoute.Node> nodes) {
        if (nodes.size() < 3) return nodes;
        List<NavigationRoute.Node> out = new ArrayList<>(nodes.size() * 2);
        out.add(nodes.get(0));
        for (int i = 1; i < nodes.size() - 1; i++) {
            var prev = nodes.get(i - 1); var cur = nodes.get(i); var next = nodes.get(i + 1);
            boolean water = cur.kind() != NavigationRoute.Kind.LAND
                    && prev.kind() != NavigationRoute.Kind.LAND
                    && next.kind() != NavigationRoute.Kind.LAND;
            if (!water) { out.add(cur); continue; }
            // Each corner is replaced by points at 82% of the way in and 18% of the way out.
            // Example: prev (0,0), corner (10,0), next (10,10) gives (8.2,0) and (10,1.8).
            out.add(lerp(prev, cur, 0.82));
            out.add(lerp(cur, next, 0.18));
        }
        out.add(nodes.get(nodes.size() - 1));
        return out;
    }

    private static NavigationRoute.Node lerp(NavigationRoute.Node a, NavigationRoute.Node b, double t) {
        // The node kind comes from whichever end the point is nearer.
        return new NavigationRoute.Node(a.x() + (b.x() - a.x()) * t, a.y() + (b.y() - a.y()) * t,
                a.z() + (b.z() - a.z()) * t, t < 0.5 ? a.kind() : b.kind());
    }

    /**
     * Classifies a block column into a kind code and a standing Y, packed into one int.
     */
    private static final class Scanner {
        private final ClientLevel level;
        private final BlockPos.MutableBlockPos pos;
        private final boolean interior;
        /**
         * Interior scans test only this fixed Y: the player's block Y when the scanner was made.
         */
        private final int walkY;
        private final boolean boat;
        private LevelChunk chunk;
        /**
         * The last chunk looked up is kept, since scans along a line mostly hit the same chunk.
         * MIN_VALUE forces a lookup on the first call.
         */
        private int chunkX = Integer.MIN_VALUE;
        private int chunkZ = Integer.MIN_VALUE;

        Scanner(ClientLevel level, BlockPos.MutableBlockPos pos, boolean interior, int walkY, boolean boat) {
            this.level = level;
            this.pos = pos;
            this.interior = interior;
            this.walkY = walkY;
            this.boat = boat;
        }

        int scan(int x, int z) {
            int cx = x >> 4, cz = z >> 4;
            if (cx != chunkX || cz != chunkZ) {
                chunk = level.getChunkSource().getChunkNow(cx, cz);
                chunkX = cx; chunkZ = cz;
            }
            // An unloaded chunk gives UNKNOWN at the walk height, never blocked.
            if (chunk == null) return pack(walkY, UNKNOWN);
            int lx = x & 15, lz = z & 15;
            if (interior) return scanInterior(x, z);
            // The two heightmaps are read as the Y of the top block. The first includes fluids and
            // leaves; the second, used as the walkable floor, skips leaves. The standing Y is one
            // above.
            int surface = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
            int floor = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, lx, lz);
            // Clamped so a column with no blocks still yields a position inside the level.
            if (surface < level.getMinY()) surface = level.getMinY();
            if (floor < level.getMinY()) floor = level.getMinY();
            BlockState top = chunk.getBlockState(pos.set(x, surface, z));
            BlockState ground = chunk.getBlockState(pos.set(x, floor, z));
            // Lava at the top or on the floor marks the whole column.
            if (top.getFluidState().is(FluidTags.LAVA) || ground.getFluidState().is(FluidTags.LAVA))
                return pack(surface + 1, LAVA);

            // With a boat, dry ice counts as an ice surface above the floor.
            byte ice = iceKind(ground, top);
            boolean water = top.getFluidState().is(FluidTags.WATER)
                    || ground.getFluidState().is(FluidTags.WATER);
            // Dry ice counts as an ice surface only when a boat is available; otherwise it is
            // classified like land below.
            if (boat && ice != LAND && !water) return pack(floor + 1, ice);
            // Water is routed on its surface, not its floor.
            if (water) return pack(surface + 1, WATER);

            int stand = floor + 1;
            BlockState feet = chunk.getBlockState(pos.set(x, stand, z));
            BlockState head = chunk.getBlockState(pos.set(x, stand + 1, z));
            // Blocked when the feet or head block at the standing spot would stop the player.
            return feet.canOcclude() || head.canOcclude()
                    ? pack(stand, BLOCKED) : pack(stand, LAND);
        }

        private int scanInterior(int x, int z) {
            // Interiors cannot use heightmaps under a roof, so only the player's own level is
            // tested.
            int y = walkY;
            if (level.isOutsideBuildHeight(y) || level.isOutsideBuildHeight(y + 1))
                return pack(y, BLOCKED);
            BlockState feet = chunk.getBlockState(pos.set(x, y, z));
            BlockState head = chunk.getBlockState(pos.set(x, y + 1, z));
            BlockState below = chunk.getBlockState(pos.set(x, y - 1, z));
            if (feet.getFluidState().is(FluidTags.LAVA) || below.getFluidState().is(FluidTags.LAVA)
                    || head.getFluidState().is(FluidTags.LAVA)) return pack(y, LAVA);
            boolean water = feet.getFluidState().is(FluidTags.WATER)
                    || below.getFluidState().is(FluidTags.WATER);
            // Needs two free blocks and something to stand on, either a solid block below or
            // water.
            boolean space = !feet.canOcclude() && !head.canOcclude();
            boolean floor = below.canOcclude() || water;
            if (!space || !floor) return pack(y, BLOCKED);
            return pack(y, water ? WATER : LAND);
        }

        private static byte iceKind(BlockState ground, BlockState top) {
            // Blue ice wins over ordinary ice.
            return isBlueIce(ground) || isBlueIce(top) ? BLUE_ICE
                    : isIceBlock(ground) || isIceBlock(top) ? ICE : LAND;
        }

        private static boolean isBlueIce(BlockState state) { return state.is(Blocks.BLUE_ICE); }

        private static boolean isIceBlock(BlockState state) {
            return state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE) || state.is(Blocks.FROSTED_ICE);
        }

        /**
         * Example: Y 64 and WATER (1) pack to 64 × 256 + 1 = 16385. Reading back with >> 8 and &
         * 0xff returns both, for negative Y too.
         */
        private static int pack(int y, int kind) { return (y << 8) | (kind & 0xff); }
    }

    private static NavigationRoute.Kind kindToEnum(byte kind) {
        // LAVA and BLOCKED have no route kind and map to LAND.
        return switch (kind) {
            case WATER -> NavigationRoute.Kind.WATER;
            case ICE -> NavigationRoute.Kind.ICE;
            case BLUE_ICE -> NavigationRoute.Kind.BLUE_ICE;
            case UNKNOWN -> NavigationRoute.Kind.UNKNOWN;
            default -> NavigationRoute.Kind.LAND;
        };
    }

    private static byte kindCode(NavigationRoute.Kind kind) {
        return switch (kind) {
            case WATER -> WATER;
            case ICE -> ICE;
            case BLUE_ICE -> BLUE_ICE;
            case UNKNOWN -> UNKNOWN;
            // AIR nodes, which only elytra routes create, are costed like land.
            case LAND, AIR -> LAND;
        };
    }

    private static boolean hasWater(List<NavigationRoute.Node> nodes) {
        // Counts ice as well as water.
        for (var node : nodes) if (node.kind() == NavigationRoute.Kind.WATER
                || node.kind() == NavigationRoute.Kind.ICE || node.kind() == NavigationRoute.Kind.BLUE_ICE)
            return true;
        return false;
    }

    private static double distTo(LocalPlayer player, Waypoint target) {
        // Horizontal distance only; the height difference is ignored.
        return Math.hypot(player.getX() - target.x, player.getZ() - target.z);
    }
}
