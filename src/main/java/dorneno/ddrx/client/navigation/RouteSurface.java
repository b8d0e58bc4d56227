/*
 * Resamples a route polyline into points roughly 0.75 blocks apart (at most 32 per segment) and
 * lifts each walkable sample onto the block or fluid top nearest its interpolated height. prepare
 * keeps its result per level and returns it unchanged until four game ticks have passed, and reset
 * drops that cache. surfaceY scans one block column per sample and returns NaN when the chunk is
 * not loaded or nothing qualifies. prepare turns that NaN into an UNKNOWN point at the
 * interpolated height.
 */
package dorneno.ddrx.client.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Resolves route centerlines to the rendered surface by lifting each sampled
 * point to the nearest collision or fluid top around its expected height.
 */
public final class RouteSurface {
    /**
     * Level the cached list was built for; a call with a different level always rebuilds.
     */
    private static ClientLevel cachedLevel;
    /**
     * Game time from which the cached list counts as stale.
     */
    private static long nextTick;
    /**
     * Last result, held as an immutable list and returned as-is while still fresh.
     */
    private static List<NavigationRoute.Node> cached = List.of();

    private RouteSurface() {}

    /**
     * Clears the cache so the next prepare with two or more nodes rebuilds.
     */
    public static void reset() {
        cachedLevel = null;
        nextTick = 0L;
        cached = List.of();
    }

    public static List<NavigationRoute.Node> prepare(ClientLevel level, List<NavigationRoute.Node> nodes) {
        // Fewer than two nodes form no segment; the cache is also dropped so the next valid call
        // rebuilds.
        if (nodes.size() < 2) {
            cached = List.of();
            cachedLevel = null;
            return cached;
        }
        if (level == cachedLevel && level.getGameTime() < nextTick) {
            return cached;
        }
        cachedLevel = level;
        // Example: built at tick 100, so calls at ticks 101 to 103 on the same level return the
        // cache and tick 104 rebuilds.
        nextTick = level.getGameTime() + 4L;

        ArrayList<NavigationRoute.Node> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only the first 180 segments are sampled and output stops at 384 points; since t stays
        // below 1, the final node itself is never emitted.
        int limit = Math.min(nodes.size() - 1, 180);
        for (int i = 0; i < limit && out.size() < 384; i++) {
            NavigationRoute.Node a = nodes.get(i);
            NavigationRoute.Node b = nodes.get(i + 1);
            double length = Math.hypot(b.x() - a.x(), b.z() - a.z());
            // Example: a 2-block segment gives ceil(2 / 0.75) = 3 parts sampled at t = 0, 1/3,
            // 2/3; a 30-block segment is capped at 32 parts.
            int parts = Math.min(32, Math.max(1, (int) Math.ceil(length / 0.75D)));
            for (int j = 0; j < parts && out.size() < 384; j++) {
                double t = j / (double) parts;
                double x = a.x() + (b.x() - a.x()) * t;
                double z = a.z() + (b.z() - a.z()) * t;
                double fallbackY = a.y() + (b.y() - a.y()) * t;
                // Every sample takes the kind of its segment's start node.
                NavigationRoute.Kind kind = a.kind();
                // AIR samples keep the interpolated height with no surface lookup.
                if (kind == NavigationRoute.Kind.AIR) {
                    out.add(new NavigationRoute.Node(x, fallbackY, z, kind));
                    continue;
                }
                if (kind == NavigationRoute.Kind.UNKNOWN || b.kind() == NavigationRoute.Kind.UNKNOWN) {
                    out.add(new NavigationRoute.Node(x, fallbackY, z, NavigationRoute.Kind.UNKNOWN));
                    continue;
                }
                // Adds 0.055 above a found surface; without one the sample keeps the interpolated
                // height and becomes UNKNOWN.
                double surface = surfaceY(level, pos, x, fallbackY, z);
                out.add(new NavigationRoute.Node(x, Double.isFinite(surface) ? surface + 0.055D : fallbackY,
                        z, Double.isFinite(surface) ? kind : NavigationRoute.Kind.UNKNOWN));
            }
        }
        return cached = List.copyOf(out);
    }

    /**
     * Scans the column at (x, z) from floor(y) - 3 to floor(y) + 2, clamped to the build height.
     * It returns the qualifying top closest to y, or NaN. pos is scratch space and is overwritten.
     */
    static double surfaceY(ClientLevel level, BlockPos.MutableBlockPos pos, double x, double y, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        if (!level.hasChunk(bx >> 4, bz >> 4)) {
            return Double.NaN;
        }
        double best = Double.NaN;
        double error = Double.POSITIVE_INFINITY;
        int expected = (int) Math.floor(y);
        // Example: y = 64.3 gives expected = 64, so blocks 61 through 66 are checked.
        for (int by = Math.max(level.getMinY(), expected - 3); by <= Math.min(level.getMaxY() - 1, expected + 2); by++) {
            pos.set(bx, by, bz);
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(level, pos);
            if (shape.isEmpty() && state.getFluidState().isEmpty()) {
                continue;
            }
            // A non-empty collision shape wins over fluid; fluid height is used only for blocks
            // with no collision, such as plain water.
            double top = by + (shape.isEmpty() ? state.getFluidState().getHeight(level, pos) : shape.max(Direction.Axis.Y));
            // The +0.05 moves a whole-number top like 65.0 into block 65 for the cover check,
            // while a slab top of 64.5 stays in block 64.
            pos.set(bx, (int) Math.floor(top + 0.05D), bz);
            BlockState occupied = level.getBlockState(pos);
            if (!occupied.getCollisionShape(level, pos).isEmpty() && Math.floor(top) == top) {
                continue; // A whole-block top with a solid block above it is covered, not a landing.
            }
            double delta = Math.abs(top - y);
            // The strict comparison keeps the lower block on a tie, because the scan runs upward.
            if (delta < error) {
                error = delta;
                best = top;
            }
        }
        return best;
    }
}
