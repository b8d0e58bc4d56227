// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A union of boxes in block-local coordinates (0..1, up to 1.5 tall for fences). */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** Largest coordinate along the axis; -infinity when empty. */
    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, axis.choose(b.maxX, b.maxY, b.maxZ));
        return m;
    }

    public double min(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, axis.choose(b.minX, b.minY, b.minZ));
        return m;
    }

    public AABB[] toAabbs() {
        return boxes.toArray(AABB[]::new);
    }

    public List<AABB> boxes() {
        return boxes;
    }

    /** The 12 edges of every box. */
    public void forAllEdges(DoubleLineConsumer consumer) {
        // Touching boxes repeat edges here, while the game traces only the merged outline.
        for (AABB b : boxes) {
            double[] xs = {b.minX, b.maxX}, ys = {b.minY, b.maxY}, zs = {b.minZ, b.maxZ};
            for (double y : ys) for (double z : zs) consumer.consume(b.minX, y, z, b.maxX, y, z);
            for (double x : xs) for (double z : zs) consumer.consume(x, b.minY, z, x, b.maxY, z);
            for (double x : xs) for (double y : ys) consumer.consume(x, y, b.minZ, x, y, b.maxZ);
        }
    }

    @FunctionalInterface
    public interface DoubleLineConsumer {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }
}
