/*
 * Emits overlay vertices for a block shape, with the shape's local coordinates shifted by ox, oy,
 * oz. draw feeds every edge into the lines buffer, and also feeds box faces into the debug-quad
 * buffer when the showWalls option is set. Colours come from BlockOverlayColors, keyed by
 * "outline" or "wall" and by each vertex's local height, so both parts can shade with height.
 */
package dorneno.ddrx.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import dorneno.ddrx.client.config.ModuleConfig;

/**
 * Draws block outline and wall geometry for a {@link VoxelShape}.
 */
public final class BlockOverlayGeometry {

    private BlockOverlayGeometry() {}

    public static void draw(PoseStack poseStack,
                            MultiBufferSource buffers,
                            VoxelShape shape,
                            double ox, double oy, double oz,
                            ModuleConfig cfg) {
        PoseStack.Pose pose = poseStack.last();
        drawOutline(pose, buffers.getBuffer(RenderTypes.LINES), shape, ox, oy, oz, cfg);
        if (cfg.extraBoolean("showWalls", false)) {
            drawWalls(pose, buffers.getBuffer(RenderTypes.debugQuads()), shape, ox, oy, oz, cfg);
        }
    }

    /** The outline edges, into a {@link RenderTypes#LINES} buffer. */
    public static void drawOutline(PoseStack.Pose pose, VertexConsumer lines, VoxelShape shape,
                                   double ox, double oy, double oz, ModuleConfig cfg) {
        // The integer config width, default 2, becomes a float so the soft pass can add a
        // fractional 1.25 to it.
        float lineWidth = cfg.extraInt("lineWidth", 2);

        // Each coordinate is pushed away from the block centre 0.5 by (c - 0.5) * eps. For c = 1
        // it gains 0.001 and for c = 0 it loses 0.001, so edges sit just outside the faces and
        // match the walls' 0.001 expansion on a full cube.
        double eps = 0.002;

        shape.forAllEdges((x1, y1, z1, x2, y2, z2) -> {
            float dx = (float) (x2 - x1);
            float dy = (float) (y2 - y1);
            float dz = (float) (z2 - z1);
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Zero-length edges are skipped because the normal below divides by len.
            if (len < 1.0e-5) {
                return;
            }

            float vx = (float) (ox + x1 + (x1 - 0.5) * eps);
            float vy = (float) (oy + y1 + (y1 - 0.5) * eps);
            float vz = (float) (oz + z1 + (z1 - 0.5) * eps);

            // Colour is taken per endpoint from its local height, so vertical edges can carry a
            // gradient while horizontal edges stay uniform.
            int c1 = BlockOverlayColors.color(cfg, "outline", (float) y1);
            int c2 = BlockOverlayColors.color(cfg, "outline", (float) y2);

            // With softEdges on (the default), a wider line at 20% alpha and width lineWidth +
            // 1.25 goes in before the solid line, giving a halo under it. Each pass adds exactly
            // two vertices, so the LINES buffer keeps its start/end pairs aligned.
            if (cfg.extraBoolean("softEdges", true)) {
                lines.addVertex(pose, vx, vy, vz)
                        .setColor(ColorUtil.applyAlpha(c1, 0.2f))
                        .setNormal(pose, dx / len, dy / len, dz / len)
                        .setLineWidth(lineWidth + 1.25f);
                lines.addVertex(pose,
                                (float) (ox + x2 + (x2 - 0.5) * eps),
                                (float) (oy + y2 + (y2 - 0.5) * eps),
                                (float) (oz + z2 + (z2 - 0.5) * eps))
                        .setColor(ColorUtil.applyAlpha(c2, 0.2f))
                        .setNormal(pose, dx / len, dy / len, dz / len)
                        .setLineWidth(lineWidth + 1.25f);
            }

            // This solid line pair is always emitted, using the full colours and the configured
            // width.
            lines.addVertex(pose, vx, vy, vz)
                    .setColor(c1)
                    .setNormal(pose, dx / len, dy / len, dz / len)
                    .setLineWidth(lineWidth);
            lines.addVertex(pose,
                            (float) (ox + x2 + (x2 - 0.5) * eps),
                            (float) (oy + y2 + (y2 - 0.5) * eps),
                            (float) (oz + z2 + (z2 - 0.5) * eps))
                    .setColor(c2)
                    .setNormal(pose, dx / len, dy / len, dz / len)
                    .setLineWidth(lineWidth);
        });
    }

    /** The walls, into a {@link RenderTypes#debugQuads()} buffer. */
    public static void drawWalls(PoseStack.Pose pose, VertexConsumer quads, VoxelShape shape,
                                 double ox, double oy, double oz, ModuleConfig cfg) {
        // Each box is drawn on its own, so a shape made of several boxes also gets the faces where
        // those boxes touch.
        AABB[] boxes = shape.toAabbs();

        for (AABB box : boxes) {
            // Boxes grow by 0.001 on every side, the same as the outline offset at a block's 0 and
            // 1 planes, so walls and outline edges coincide there.
            float wx0 = (float) box.minX - 0.001f;
            float wx1 = (float) box.maxX + 0.001f;
            float wy0 = (float) box.minY - 0.001f;
            float wy1 = (float) box.maxY + 0.001f;
            float wz0 = (float) box.minZ - 0.001f;
            float wz1 = (float) box.maxZ + 0.001f;

            // Corners 0 to 3 lie on the min-z plane and 4 to 7 on the max-z plane, each group
            // going (x0,y0), (x1,y0), (x1,y1), (x0,y1).
            float[][] v = {
                    {wx0, wy0, wz0}, {wx1, wy0, wz0},
                    {wx1, wy1, wz0}, {wx0, wy1, wz0},
                    {wx0, wy0, wz1}, {wx1, wy0, wz1},
                    {wx1, wy1, wz1}, {wx0, wy1, wz1}
            };

            // The faces are, in order, min-z, max-z, min-x, max-x, max-y (top) and min-y (bottom),
            // four corner indices each, which suits a quad buffer.
            int[][] faces = {
                    {0, 3, 2, 1}, {4, 5, 6, 7},
                    {0, 4, 7, 3}, {1, 2, 6, 5},
                    {3, 7, 6, 2}, {0, 1, 5, 4}
            };

            for (int[] face : faces) {
                for (int index : face) {
                    // The wall colour uses vert[1] before oy is added, so the gradient follows the
                    // shape's local height rather than the world height.
                    float[] vert = v[index];
                    quads.addVertex(pose,
                                    (float) ox + vert[0],
                                    (float) oy + vert[1],
                                    (float) oz + vert[2])
                            .setColor(BlockOverlayColors.color(cfg, "wall", vert[1]));
                }
            }
        }
    }
}
