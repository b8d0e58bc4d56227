/*
 * Plans a route through the client's loaded blocks with a weighted A* search in which each cell is
 * a block position for the player's feet and each edge costs an estimated travel time in seconds.
 * classify reduces block states to a packed kind-and-height short, cached per position, and
 * standFloor turns those into a standing height that every move rule builds on. plan expands walks
 * and drops, gap jumps and climbing or swimming steps, then follows the parent chain back, records
 * jump and bucket-drop actions from moveType, and smooths the node list with straight-line walk
 * checks. The block cache, the one-chunk lookup cursor and moveType live on the instance and carry
 * across calls to plan; horizontalMove reports a bucket drop through lastMove, which plan resets
 * before each call and passes on right after.
 */
package dorneno.ddrx.client.navigation;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ShortOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

import dorneno.ddrx.DorneNo;

final class VoxelPlanner {
    /**
     * Read once from the JVM system property at class load; when true, each plan call logs its
     * start, end and search counts.
     */
    static final boolean DEBUG = Boolean.getBoolean("dorneno.debugRoute");
    /**
     * Sprinting speed in blocks per second; a straight one-block step costs 1/5.612, about 0.178
     * seconds.
     */
    static final float SPRINT = 5.612f;
    private static final float SWIM = 2.6f, CLIMB_UP = 2.35f, CLIMB_DOWN = 2.9f;
    private static final float JUMP_SECONDS = 0.22f, DROP_SECONDS = 0.10f, DOOR_SECONDS = 0.45f;
    /**
     * WEIGHT multiplies the heuristic in relax, pulling the search toward the goal at the price of
     * possibly longer routes.
     */
    private static final float WEB_SLOWDOWN = 12.0f, EDGE_SECONDS = 0.08f, WEIGHT = 1.15f;
    private static final int MAX_SAFE_DROP = 3;
    /**
     * Deepest fall searched when only water can end it and bucket drops are off.
     */
    private static final int MAX_WATER_DROP = 16;
    /**
     * Blocks of margin added on each side of the start-goal bounding box; cells outside it are
     * never entered.
     */
    private static final int PAD = 32;
    private static final float BOAT = 8.0f;
    private static final float BOARD_SECONDS = 2.0f;
    private static final float JUMP_GAP_SECONDS = 0.35f;
    private static final float MLG_SECONDS = 3.0f;
    /**
     * Deepest fall searched when bucket drops are on.
     */
    private static final int MLG_MAX = 48;

    /**
     * Move tags kept per destination in moveType; only non-walk tags become RouteActions.
     */
    private static final byte MOVE_WALK = 0, MOVE_JUMP = 1, MOVE_MLG = 2;

    record Options(boolean boat, boolean jumps, boolean bucket) {
        static final Options WALK = new Options(false, true, false);
    }

    private static final int AIR = 1, WATER = 2, CLIMB = 3, OPENABLE = 4, WEB = 5, LOW = 6,
            SOLID = 7, STAIR = 8, TALL = 9, DANGER = 10, HOT = 11, UNKNOWN = 12;

    /**
     * Indices 0 to 3 are the cardinal steps, used alone for jumps, hazards and clearance; 4 to 7
     * are the diagonals.
     */
    private static final int[] DX = {1, -1, 0, 0, 1, 1, -1, -1};
    private static final int[] DZ = {0, 0, 1, -1, 1, -1, 1, -1};

    /**
     * seconds is the search cost of the final cell; reached is false when the route ends at the
     * closest cell found instead of the goal.
     */
    record Result(List<NavigationRoute.Node> nodes, boolean reached, double seconds, List<RouteAction> actions) {}

    private final ClientLevel level;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    /**
     * Packed class per packed position, filled lazily by cls and kept for the planner's lifetime,
     * so later block changes are not seen by this instance; packed values are at least 256, so
     * none equals the miss marker -1.
     */
    private final Long2ShortOpenHashMap blocks = new Long2ShortOpenHashMap(65536);
    /**
     * Shared by classify and badLanding; the MIN_VALUE coordinates force a chunk lookup on first
     * use.
     */
    private LevelChunk chunk;
    private int chunkX = Integer.MIN_VALUE, chunkZ = Integer.MIN_VALUE;
    private final int minY, maxY, maxDrop;
    private final Options options;
    /**
     * Tag of the move that last improved each cell; a walk removes the entry, so absence means a
     * walk.
     */
    private final Long2ByteOpenHashMap moveType = new Long2ByteOpenHashMap();
    /**
     * Set to MOVE_MLG by horizontalMove when it picks a bucket drop; plan resets it to MOVE_WALK
     * before each horizontal neighbour.
     */
    private byte lastMove;

    VoxelPlanner(ClientLevel level) {
        this(level, MAX_SAFE_DROP, Options.WALK);
    }

    VoxelPlanner(ClientLevel level, int comfortableDrop, Options options) {
        this.level = level;
        this.options = options == null ? Options.WALK : options;
        // Example: a requested drop of 30 becomes 23 and a request of 1 becomes 3.
        this.maxDrop = Math.max(3, Math.min(23, comfortableDrop));
        this.minY = level.getMinY();
        this.maxY = level.getMaxY();
        blocks.defaultReturnValue((short) -1);
    }

    /**
     * near and vertical are the horizontal and vertical tolerances around the goal, and a NaN gy
     * ignores height; maxNodes caps expansions and deadline is a System.nanoTime value. Returns
     * null when the start is unusable or no step away from it was found.
     */
    Result plan(double ox, double oy, double oz, double gx, double gy, double gz,
                double near, double vertical, int maxNodes, long deadline) {
        // Adding 0.01 lifts a feet height just under a block boundary into the cell above; startY
        // then looks for a standable cell near it.
        int sx = floor(ox), sz = floor(oz), sy = startY(sx, floor(oy + 0.01), sz, oy);
        if (sy == Integer.MIN_VALUE) return null;
        int gxi = floor(gx), gzi = floor(gz);
        int minX = Math.min(sx, gxi) - PAD, maxX = Math.max(sx, gxi) + PAD;
        int minZ = Math.min(sz, gzi) - PAD, maxZ = Math.max(sz, gzi) + PAD;

        Long2FloatOpenHashMap g = new Long2FloatOpenHashMap(maxNodes);
        g.defaultReturnValue(Float.POSITIVE_INFINITY);
        Long2LongOpenHashMap parent = new Long2LongOpenHashMap(maxNodes);
        LongOpenHashSet closed = new LongOpenHashSet(maxNodes);
        // Entries hold the priority, then the key's high 32 bits and low 32 bits as doubles; each
        // half fits a double exactly, so the key round-trips.
        PriorityQueue<double[]> openSet = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
        long start = key(sx, sy, sz);
        g.put(start, 0f);
        openSet.add(new double[]{heuristic(sx, sy, sz, gx, gy, gz), start >> 32, start & 0xFFFFFFFFL});
        // Closest cell so far by horizontal plus vertical distance to the goal, used as the end
        // when the goal is not reached.
        long best = start;
        double bestH = Double.POSITIVE_INFINITY;
        long goal = Long.MIN_VALUE;

        int expanded = 0;
        int[] ty = new int[1];
        // The clock is read only when expanded is a multiple of 256, including before the first
        // expansion, to keep nanoTime calls rare.
        while (!openSet.isEmpty() && expanded < maxNodes && ((expanded & 255) != 0 || System.nanoTime() <= deadline)) {
            double[] entry = openSet.poll();
            long cur = ((long) entry[1] << 32) | (long) entry[2];
            // A cell can be queued several times as cheaper costs are found; only its first poll,
            // the cheapest, is expanded.
            if (!closed.add(cur)) continue;
            expanded++;
            int x = kx(cur), y = ky(cur), z = kz(cur);
            double h = Math.hypot(x + 0.5 - gx, z + 0.5 - gz);
            double vh = Double.isNaN(gy) ? 0.0 : Math.abs(y - gy);
            // Example: with near 1.5, a cell whose centre is 1.2 blocks from the goal horizontally
            // counts as arrived if its height also lies within vertical.
            if (h <= near && vh <= vertical) { goal = cur; break; }
            double score = h + vh;
            if (score < bestH) { bestH = score; best = cur; }
            float cg = g.get(cur);
            // A cell with no standing floor, such as the passable start startY falls back to, uses
            // its own y.
            double floor = standFloor(x, y, z);
            if (Double.isNaN(floor)) floor = y;
            int feet = kind(x, y, z);
            boolean wet = feet == WATER;

            for (int d = 0; d < 8; d++) {
                int nx = x + DX[d], nz = z + DZ[d];
                if (nx < minX || nx > maxX || nz < minZ || nz > maxZ) continue;
                lastMove = MOVE_WALK;
                // ty receives the destination y chosen by horizontalMove; a negative cost means
                // the step is impossible.
                float cost = horizontalMove(x, y, z, floor, wet, d, nx, nz, ty);
                if (cost < 0f) continue;
                relax(cur, key(nx, ty[0], nz), cg + cost, nx, ty[0], nz, gx, gy, gz, g, parent, openSet, lastMove);
            }
            // Gap jumps start only from dry, non-ladder cells with a free cell two above the feet.
            if (options.jumps() && !wet && feet != CLIMB && passable(kind(x, y + 2, z)))
                for (int d = 0; d < 4; d++)
                    jumpMoves(cur, cg, x, y, z, floor, d, minX, maxX, minZ, maxZ,
                            gx, gy, gz, g, parent, openSet);

            if (feet == CLIMB || feet == WATER) {
                for (int dir = -1; dir <= 1; dir += 2) {
                    int ny2 = y + dir;
                    // The upper limit keeps a head cell above the new feet cell inside the world.
                    if (ny2 < minY || ny2 >= maxY - 1) continue;
                    int kn = kind(x, ny2, z);
                    // Going up also needs the cell above the new feet cell open; going down needs
                    // only that the new cell can hold the player.
                    boolean ok = dir > 0
                            ? (kn == CLIMB || kn == WATER || !Double.isNaN(standFloor(x, ny2, z))) && passable(kind(x, ny2 + 1, z))
                            : (kn == CLIMB || kn == WATER || !Double.isNaN(standFloor(x, ny2, z)));
                    if (!ok) continue;
                    float speed = feet == WATER ? SWIM : (dir > 0 ? CLIMB_UP : CLIMB_DOWN);
                    // Example: one ladder rung up costs 1/2.35, about 0.43 seconds, and one down
                    // 1/2.9, about 0.34.
                    relax(cur, key(x, ny2, z), cg + 1f / speed, x, ny2, z, gx, gy, gz, g, parent, openSet, MOVE_WALK);
                }
            }
        }
        long end = goal != Long.MIN_VALUE ? goal : best;
        if (DEBUG) DorneNo.LOGGER.info("[DorneNo route] plan start=({},{},{}) goal=({},{},{}) expanded={} reached={} end=({},{},{}) timedOut={}",
                sx, sy, sz, gx, gy, gz, expanded, goal != Long.MIN_VALUE, kx(end), ky(end), kz(end), System.nanoTime() > deadline);
        if (end == start) return null;

        List<long[]> chain = new ArrayList<>();
        for (long at = end;;) {
            chain.add(new long[]{at});
            // The size guard stops the walk if parent links ever form a cycle.
            if (at == start || !parent.containsKey(at) || chain.size() > maxNodes) break;
            at = parent.get(at);
        }
        Collections.reverse(chain);
        List<NavigationRoute.Node> nodes = new ArrayList<>(chain.size());
        List<RouteAction> actions = new ArrayList<>();
        // Each non-walk step becomes an action from the earlier cell's centre to the later one's,
        // at their standing heights or cell bottoms.
        for (int i = 1; i < chain.size(); i++) {
            long to = chain.get(i)[0];
            byte m = moveType.get(to);
            if (m == MOVE_WALK) continue;
            long from = chain.get(i - 1)[0];
            double fy1 = standFloor(kx(from), ky(from), kz(from));
            double fy2 = standFloor(kx(to), ky(to), kz(to));
            actions.add(new RouteAction(
                    m == MOVE_JUMP ? RouteAction.Type.JUMP : RouteAction.Type.MLG,
                    kx(from) + 0.5, Double.isNaN(fy1) ? ky(from) : fy1, kz(from) + 0.5,
                    kx(to) + 0.5, Double.isNaN(fy2) ? ky(to) : fy2, kz(to) + 0.5));
        }
        for (long[] entry : chain) {
            long key = entry[0];
            int x = kx(key), y = ky(key), z = kz(key);
            double floor = standFloor(x, y, z);
            int feet = kind(x, y, z);
            NavigationRoute.Kind k = feet == WATER ? NavigationRoute.Kind.WATER : NavigationRoute.Kind.LAND;
            // Nodes sit 0.12 above the standing floor; straightWalk subtracts the same 0.12 to
            // recover it.
            nodes.add(new NavigationRoute.Node(x + 0.5, (Double.isNaN(floor) ? y : floor) + 0.12, z + 0.5, k));
        }
        return new Result(smooth(nodes), goal != Long.MIN_VALUE, g.get(end), List.copyOf(actions));
    }

    private void relax(long from, long to, float cost, int nx, int ny, int nz, double gx, double gy, double gz,
                       Long2FloatOpenHashMap g, Long2LongOpenHashMap parent, PriorityQueue<double[]> open,
                       byte move) {
        // The small margin keeps equal-cost rediscoveries from requeueing a cell.
        if (cost + 0.0001f >= g.get(to)) return;
        g.put(to, cost);
        parent.put(to, from);
        // parent and moveType change only here and together, so the tag always matches the move
        // from the recorded parent.
        if (move == MOVE_WALK) moveType.remove(to); else moveType.put(to, move);
        open.add(new double[]{cost + WEIGHT * heuristic(nx, ny, nz, gx, gy, gz), to >> 32, to & 0xFFFFFFFFL});
    }

    private static double heuristic(int x, int y, int z, double gx, double gy, double gz) {
        double dx = Math.abs(x + 0.5 - gx), dz = Math.abs(z + 0.5 - gz);
        // Octile distance at sprint speed, plus a term for climbing up to the goal.
        double flat = Math.max(dx, dz) + 0.4142 * Math.min(dx, dz);
        // Example: being 2 blocks below the goal adds 2 / 2.35 * 0.5, about 0.43 seconds.
        double climb = Double.isNaN(gy) ? 0.0 : Math.max(0.0, gy - y) / CLIMB_UP * 0.5;
        // Example: dx 3 and dz 4 give 4 + 0.4142 * 3 = 5.24 blocks, about 0.93 seconds.
        return flat / SPRINT + climb;
    }

    /**
     * Scans the target column from one above the feet downward and takes the first cell the player
     * can end in; returns its cost in seconds with its y in outY[0], or -1 when the step is
     * blocked.
     */
    private float horizontalMove(int x, int y, int z, double floor, boolean wet, int dir,
                                 int nx, int nz, int[] outY) {
        boolean diagonal = dir >= 4;
        float base = diagonal ? 1.4142f : 1f;
        // Falls can end in water up to 16 blocks down, or 48 with a bucket, or deeper when the
        // comfortable drop is larger.
        int maxTarget = options.bucket() ? Math.max(MLG_MAX, maxDrop) : Math.max(MAX_WATER_DROP, maxDrop);
        for (int dy = 1; dy >= -maxTarget; dy--) {
            int ny = y + dy;
            // The bottom layer is skipped since standing needs a cell below.
            if (ny < minY + 1 || ny >= maxY - 1) continue;
            // Past the comfortable drop only water or a bucket landing can end the fall; any other
            // non-passable cell there fails the step.
            if (dy < -maxDrop && kind(nx, ny, nz) != WATER) {
                if (!passable(kind(nx, ny, nz))) return -1f;
                // Bucket drops are only straight steps and need every cell from the landing up to
                // the start's body height to be plain air.
                if (options.bucket() && !diagonal && mlgLanding(nx, ny, nz)
                        && openFall(nx, ny, y + 1, nz)) {
                    lastMove = MOVE_MLG;
                    outY[0] = ny;
                    // Example: a straight bucket drop from floor 64 to feet cell 30 costs 0.178 +
                    // 3 + 0.1 * 34, about 6.6 seconds.
                    return base / SPRINT + MLG_SECONDS + (float) (DROP_SECONDS * (floor - ny));
                }
                continue;
            }
            double nf = standFloor(nx, ny, nz);
            if (Double.isNaN(nf)) {
                // An empty cell means keep falling; at dy 1 the cell above is only tried as a step
                // up, so a solid cell there does not block.
                if (dy > 0 || passable(kind(nx, ny, nz))) continue;
                return -1f;
            }
            double rise = nf - floor;
            // Example: from floor 64, a full block ahead gives 65, a rise of 1 that passes; a slab
            // on that block gives 65.5 and fails.
            if (rise > 1.25) return -1f;
            // Diagonals stay level and need both corner cells clear so the path never cuts a
            // corner.
            if (diagonal && (dy != 0 || Math.abs(rise) > 0.6)) return -1f;
            if (diagonal && (!clear(x + DX[dir], y, z, floor) || !clear(x, y, z + DZ[dir], floor))) return -1f;
            float cost = base / SPRINT;
            int target = kind(nx, ny, nz);
            if (wet || target == WATER) {
                // Boats ride only on the surface; boarding and leaving cost extra.
                boolean surface = kind(nx, ny + 1, nz) != WATER;
                if (options.boat() && surface && target == WATER) {
                    cost = base / BOAT;
                    if (!wet) cost += BOARD_SECONDS;
                } else {
                    cost = base / SWIM;
                    // Fully submerged swimming costs 1.4 times as much.
                    if (!surface) cost *= 1.4f;
                    // With boats on, leaving water costs an extra second.
                    if (options.boat() && wet && target != WATER) cost += 1f;
                }
            }
            if (target == WEB) cost *= WEB_SLOWDOWN;
            if (target == OPENABLE || kind(nx, ny + 1, nz) == OPENABLE) cost += DOOR_SECONDS;
            // A rise above 0.6 needs a jump unless stairs under the target allow walking up; the
            // jump needs the cell two above the current feet open unless swimming.
            if (rise > 0.6) {
                boolean stairs = kind(nx, ny - 1, nz) == STAIR;
                if (!stairs && !wet && !passable(kind(x, y + 2, z))) return -1f;
                if (!stairs) cost += JUMP_SECONDS;
            }
            // Every cell from just above the landing up to the start's body height must be open to
            // fall through.
            if (dy < 0) {
                for (int k = ny + 1; k <= y + 1; k++)
                    if (!passable(kind(nx, k, nz))) return -1f;
                double drop = floor - nf;
                boolean waterLanding = target == WATER;
                // A dry landing may lie at most 0.3 beyond the comfortable drop.
                if (!waterLanding && drop > maxDrop + 0.3) return -1f;
                cost += (float) (DROP_SECONDS * Math.max(0.0, drop - 1.0));
                // Example: a dry 5-block drop costs 0.1 * 4 = 0.4 plus 6 + 2 * 2 = 10 seconds
                // more.
                if (!waterLanding && drop > 3.3) cost += 6.0f + (float) (drop - 3.0) * 2.0f;
            }
            // Stepping next to lava, fire, cactus and similar blocks adds 0.32 seconds.
            if (nearHazard(nx, ny, nz)) cost += 0.32f;
            cost += clearance(nx, ny, nz);
            outY[0] = ny;
            return cost;
        }
        return -1f;
    }

    // Jumps across gaps of one to three blocks; the widest gap needs a
    // walkable run-up cell behind the start.
    private void jumpMoves(long cur, float cost, int x, int y, int z, double floor, int dir,
                           int minX, int maxX, int minZ, int maxZ, double gx, double gy, double gz,
                           Long2FloatOpenHashMap g, Long2LongOpenHashMap parent,
                           PriorityQueue<double[]> open) {
        // flush means the cell behind the start is standable with head room, giving a run-up for
        // the widest gap.
        int dx = DX[dir], dz = DZ[dir];
        boolean flush = !Double.isNaN(standFloor(x - dx, y, z - dz))
                && passable(kind(x - dx, y + 2, z - dz));
        // Gaps are tried shortest first, and the scan ends at the first blocked or floored gap
        // cell, so a jump never crosses a wall or a walkable cell.
        for (int gap = 1; gap <= 3; gap++) {
            int gxp = x + dx * gap, gzp = z + dz * gap;
            for (int k = 0; k <= 2; k++) {
                int g2 = kind(gxp, y + k, gzp);
                if (!passable(g2) || g2 == WATER || g2 == WEB) return;
            }
            // If the gap cell or the one below it can be stood on, it is walkable and no jump is
            // needed.
            if (!Double.isNaN(standFloor(gxp, y, gzp)) || !Double.isNaN(standFloor(gxp, y - 1, gzp))) return;
            if (kind(gxp, y - 1, gzp) == WATER) return;
            int lx = x + dx * (gap + 1), lz = z + dz * (gap + 1);
            if (lx < minX || lx > maxX || lz < minZ || lz > maxZ) return;
            // Landings from one above to two below the start are tried top first; the first valid
            // one is taken for each gap width.
            for (int dy = 1; dy >= -2; dy--) {
                // Upward landings are allowed only across gaps of one or two.
                if (dy > 0 && gap > 2) continue;
                if (gap == 3 && !flush) continue;
                int ny = y + dy;
                int k = kind(lx, ny, lz);
                if (k == WATER || k == WEB || k == CLIMB) continue;
                double nf = standFloor(lx, ny, lz);
                // The landing may be at most 1.05 above the start floor.
                if (Double.isNaN(nf) || nf - floor > 1.05) continue;
                boolean clearArc = true;
                // The arc needs head room up to two cells over the higher of start and landing.
                for (int h = ny + 1; h <= Math.max(ny, y) + 2; h++)
                    if (!passable(kind(lx, h, lz))) clearArc = false;
                if (!clearArc) continue;
                if (dy < 0) {
                    boolean path = true;
                    for (int h = ny + 1; h <= y + 1; h++)
                        if (!passable(kind(lx, h, lz))) path = false;
                    if (!path) continue;
                }
                if (kind(lx, ny - 1, lz) == HOT) continue;
                if (nearHazard(lx, ny, lz) && gap > 1) continue;
                // Example: a level jump over a 2-block gap costs 3 / 5.612 + 0.35 + 0.6, about
                // 1.49 seconds, before depth and clearance extras.
                float moveCost = (gap + 1) / SPRINT + JUMP_GAP_SECONDS + 0.3f * gap;
                if (gap == 3) moveCost += 0.8f;
                if (dy > 0) moveCost += 0.3f + 0.2f * gap;
                // A gap over a deep drop adds 0.4 seconds per gap block.
                if (deepBelow(gxp, y, gzp)) moveCost += 0.4f * gap;
                moveCost += clearance(lx, ny, lz);
                relax(cur, key(lx, ny, lz), cost + moveCost, lx, ny, lz, gx, gy, gz, g, parent, open, MOVE_JUMP);
                break;
            }
        }
    }

    // A bucket landing needs a safe full solid block below, and each side
    // must be either blocked or another safe full block.
    private boolean mlgLanding(int x, int y, int z) {
        // The landing cell itself must be plain air with open space above.
        if (kind(x, y, z) != AIR || !passable(kind(x, y + 1, z))) return false;
        short below = cls(x, y - 1, z);
        // The block below must be solid with its top at exactly 16 sixteenths, a full block.
        if ((below >> 8) != SOLID || (below & 0xFF) != 16 || badLanding(x, y - 1, z)
                || nearHazard(x, y, z) || nearHazard(x, y - 1, z)) return false;
        for (int d = 0; d < 4; d++) {
            int nx = x + DX[d], nz = z + DZ[d];
            int side = kind(nx, y, nz);
            if (blocking(side)) continue;
            // An open side that is not plain air over a full safe block rejects the landing.
            if (side != AIR) return false;
            short sb = cls(nx, y - 1, nz);
            if ((sb >> 8) != SOLID || (sb & 0xFF) != 16 || badLanding(nx, y - 1, nz)) return false;
        }
        return true;
    }

    // Blocks that make a bucket landing unsafe.
    private boolean badLanding(int x, int y, int z) {
        int cx = x >> 4, cz = z >> 4;
        if (cx != chunkX || cz != chunkZ) {
            chunk = level.getChunkSource().getChunkNow(cx, cz);
            chunkX = cx;
            chunkZ = cz;
        }
        // An unloaded chunk counts as unsafe.
        if (chunk == null) return true;
        pos.set(x, y, z);
        BlockState state = chunk.getBlockState(pos);
        return state.is(BlockTags.LEAVES) || state.is(Blocks.POINTED_DRIPSTONE)
                || state.is(Blocks.MAGMA_BLOCK) || state.is(BlockTags.ICE)
                || state.is(Blocks.SCAFFOLDING) || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.CACTUS) || state.is(BlockTags.FIRE)
                || state.is(BlockTags.CAMPFIRES) || state.getFluidState().is(FluidTags.LAVA);
    }

    private boolean openFall(int x, int yFrom, int yTo, int z) {
        // Water, ladders and webs count as blocking the fall, since only AIR passes.
        for (int y = yFrom; y <= yTo; y++) if (kind(x, y, z) != AIR) return false;
        return true;
    }

    // Whether a corner cell is open enough to cut across it diagonally.
    private boolean clear(int x, int y, int z, double floor) {
        // A low block such as a slab still counts as open at feet level.
        if (!passable(kind(x, y, z)) && kind(x, y, z) != LOW) return false;
        if (!passable(kind(x, y + 1, z))) return false;
        // When the floor is more than 0.2 above y, the head reaches cell y + 2, which must then be
        // open too.
        if (!(floor <= y + 0.2 || passable(kind(x, y + 2, z)))) return false;
        return true;
    }

    /**
     * Returns the largest side penalty, not their sum: 0.05 for a wall beside the feet or body,
     * 0.6 for an open side over at least four open non-water cells.
     */
    private float clearance(int x, int y, int z) {
        float penalty = 0;
        for (int d = 0; d < 4; d++) {
            int nx = x + DX[d], nz = z + DZ[d];
            int feet = kind(nx, y, nz), body = kind(nx, y + 1, nz);
            if (blocking(feet) || blocking(body)) penalty = Math.max(penalty, 0.05f);
            else if (passable(feet) && feet != WATER && deepBelow(nx, y, nz))
                penalty = Math.max(penalty, 0.6f);
        }
        return penalty;
    }

    private static boolean blocking(int kind) {
        return kind == SOLID || kind == STAIR || kind == TALL || kind == HOT || kind == DANGER;
    }

    private boolean deepBelow(int x, int y, int z) {
        // All four cells below must be passable and dry, so a misstep there would fall at least
        // four blocks.
        for (int k = 1; k <= 4; k++) {
            int below = kind(x, y - k, z);
            if (!passable(below) || below == WATER) return false;
        }
        return true;
    }

    private boolean nearHazard(int x, int y, int z) {
        // Checks only the cardinal neighbours at feet level and one below.
        for (int d = 0; d < 4; d++) {
            int side = kind(x + DX[d], y, z + DZ[d]);
            int sidBelow = kind(x + DX[d], y - 1, z + DZ[d]);
            if (side == DANGER || sidBelow == DANGER) return true;
        }
        return false;
    }

    /**
     * Returns the height the player stands at with feet in this cell, or NaN. Example: air over a
     * full block gives y; air over a bottom slab gives y - 0.5, within the 0.55 limit; air over
     * carpet, top 1, gives y - 0.94 and is rejected, as the carpet's own cell stands at y +
     * 0.0625.
     */
    double standFloor(int x, int y, int z) {
        short feet = cls(x, y, z);
        int fk = feet >> 8;
        double floor;
        if (fk == LOW) floor = y + (feet & 0xFF) / 16.0;
        else if (fk == CLIMB || fk == WATER) floor = y;
        else if (fk == OPENABLE || fk == WEB || fk == AIR) {
            short below = cls(x, y - 1, z);
            int bk = below >> 8;
            if (bk == SOLID || bk == STAIR) floor = y - 1 + (below & 0xFF) / 16.0;
            else if (bk == CLIMB) floor = y;
            else return Double.NaN;
            if (floor < y - 0.55) return Double.NaN;
        } else return Double.NaN;
        // The body cell must be open, and a floor raised more than 0.2 needs the cell above that
        // as well.
        if (!passable(kind(x, y + 1, z))) return Double.NaN;
        if (!(floor <= y + 0.2 || passable(kind(x, y + 2, z)))) return Double.NaN;
        return floor;
    }

    private int startY(int x, int fromY, int z, double actualY) {
        // Tries the feet cell, one above, one below, then two above; if none is standable, a
        // passable feet cell is still accepted, as when jumping or falling.
        for (int dy : new int[]{0, 1, -1, 2}) {
            if (!Double.isNaN(standFloor(x, fromY + dy, z))) return fromY + dy;
        }
        return passable(kind(x, fromY, z)) ? fromY : Integer.MIN_VALUE;
    }

    /**
     * Greedily joins nodes: from each kept node it takes the farthest of the next 20 that
     * straightWalk accepts, or else the next node, so the first and last nodes are always kept.
     */
    private List<NavigationRoute.Node> smooth(List<NavigationRoute.Node> nodes) {
        if (nodes.size() < 3) return nodes;
        List<NavigationRoute.Node> out = new ArrayList<>();
        out.add(nodes.get(0));
        int i = 0;
        while (i < nodes.size() - 1) {
            int a = i + 1;
            for (int j = Math.min(nodes.size() - 1, i + 20); j > i + 1; j--)
                if (straightWalk(nodes, i, j)) { a = j; break; }
            out.add(nodes.get(a));
            i = a;
        }
        return out;
    }

    /**
     * Needs both ends of one kind, no step between nodes changing height by over 0.6, and
     * continuous floor under the line at samples at most 0.3 apart, with floor 0.42 to each side.
     */
    private boolean straightWalk(List<NavigationRoute.Node> nodes, int from, int to) {
        NavigationRoute.Node a = nodes.get(from), b = nodes.get(to);
        if (a.kind() != b.kind()) return false;
        for (int i = from; i < to; i++) {
            if (Math.abs(nodes.get(i + 1).y() - nodes.get(i).y()) > 0.6) return false;
        }
        double dx = b.x() - a.x(), dz = b.z() - a.z();
        double length = Math.hypot(dx, dz);
        if (length < 0.001) return true;
        double sx = -dz / length * 0.42, sz = dx / length * 0.42;
        // Example: a 2-block line gives ceil(2 / 0.3) = 7 samples.
        int steps = (int) Math.ceil(length / 0.3);
        double previous = a.y() - 0.12;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            double px = a.x() + dx * t, pz = a.z() + dz * t;
            double expected = a.y() - 0.12 + (b.y() - a.y()) * t;
            double floor = floorNear(px, expected, pz);
            if (Double.isNaN(floor) || Math.abs(floor - previous) > 0.6) return false;
            for (int side = -1; side <= 1; side += 2)
                if (Double.isNaN(floorNear(px + sx * side, expected, pz + sz * side))) return false;
            previous = floor;
        }
        return true;
    }

    /**
     * Looks in the cell at the expected height, then one above if no more than 0.6 over it, then
     * one below.
     */
    private double floorNear(double px, double py, double pz) {
        int x = floor(px), z = floor(pz), y = floor(py + 0.3);
        double direct = standFloor(x, y, z);
        if (!Double.isNaN(direct)) return direct;
        direct = standFloor(x, y + 1, z);
        if (!Double.isNaN(direct) && direct - py <= 0.6) return direct;
        return standFloor(x, y - 1, z);
    }

    private static boolean passable(int kind) {
        // Unknown, solid, low, stair, tall, hot and danger cells are not passable.
        return kind == AIR || kind == WATER || kind == CLIMB || kind == OPENABLE || kind == WEB;
    }

    private int kind(int x, int y, int z) { return cls(x, y, z) >> 8; }

    private short cls(int x, int y, int z) {
        long key = key(x, y, z);
        short cached = blocks.get(key);
        if (cached != -1) return cached;
        short value = classify(x, y, z);
        blocks.put(key, value);
        return value;
    }

    /**
     * Packs a kind with the collision top in sixteenths; checks run in order, so hazards and
     * climbables win over shapes, and water counts only when nothing collides.
     */
    private short classify(int x, int y, int z) {
        if (y < minY) return pack(SOLID, 16);
        if (y >= maxY) return pack(AIR, 0);
        int cx = x >> 4, cz = z >> 4;
        if (cx != chunkX || cz != chunkZ) {
            chunk = level.getChunkSource().getChunkNow(cx, cz);
            chunkX = cx;
            chunkZ = cz;
        }
        // Unloaded chunks classify as UNKNOWN, which is neither passable nor standable, so routes
        // stay on loaded ground.
        if (chunk == null) return pack(UNKNOWN, 0);
        pos.set(x, y, z);
        BlockState state = chunk.getBlockState(pos);
        FluidState fluid = state.getFluidState();
        if (fluid.is(FluidTags.LAVA) || state.is(BlockTags.FIRE) || state.is(Blocks.CACTUS)
                || state.is(Blocks.SWEET_BERRY_BUSH) || state.is(Blocks.WITHER_ROSE)
                || state.is(Blocks.POWDER_SNOW)
                || ((state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE))
                && state.getValue(BlockStateProperties.LIT))) return pack(DANGER, 0);
        if (state.is(BlockTags.CLIMBABLE)) return pack(CLIMB, 0);
        // Open doors and gates act as air; iron doors act as tall walls; other closed ones are
        // openable.
        if (state.getBlock() instanceof DoorBlock || state.getBlock() instanceof FenceGateBlock) {
            if (state.getValue(BlockStateProperties.OPEN)) return pack(AIR, 0);
            return state.is(Blocks.IRON_DOOR) ? pack(TALL, 16) : pack(OPENABLE, 0);
        }
        VoxelShape shape = state.getCollisionShape(chunk, pos);
        if (shape.isEmpty()) {
            if (fluid.is(FluidTags.WATER)) return pack(WATER, 0);
            return pack(state.is(Blocks.COBWEB) ? WEB : AIR, 0);
        }
        double top = shape.max(Direction.Axis.Y);
        // Example: a fence top of 1.5 packs as 24 and classes TALL; a bottom slab packs as 8.
        int top16 = (int) Math.round(Math.min(1.5, Math.max(0.0, top)) * 16);
        if (state.is(Blocks.MAGMA_BLOCK)) return pack(HOT, top16);
        if (top > 1.0) return pack(TALL, top16);
        // Blocks at most half tall that start at the cell bottom are LOW.
        if (top <= 0.5 && shape.min(Direction.Axis.Y) <= 0.01) return pack(LOW, top16);
        return pack(state.getBlock() instanceof StairBlock ? STAIR : SOLID, top16);
    }

    private static short pack(int kind, int top16) { return (short) ((kind << 8) | (top16 & 0xFF)); }
    private static int floor(double value) { return (int) Math.floor(value); }

    /**
     * Packs x and z in 26 bits each and y in 12, so y spans -2048 to 2047.
     */
    static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }
    /**
     * Shifting left 6 then right 6 sign-extends the 26-bit field; example: key(-1, 0, 0) stores x
     * as 0x3FFFFFF and kx returns -1.
     */
    private static int kx(long key) { return ((int) (key >> 38)) << 6 >> 6; }
    private static int kz(long key) { return ((int) ((key >> 12) & 0x3FFFFFF)) << 6 >> 6; }
    private static int ky(long key) { return ((int) (key & 0xFFF)) << 20 >> 20; }
}
