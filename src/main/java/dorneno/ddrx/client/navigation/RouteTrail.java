/*
 * Draws a route as a translucent ribbon with moving chevrons, writing camera-relative quads into
 * the given VertexConsumer. emit splits the nodes into runs of usable points, those with a known
 * kind and finite, in-range coordinates. It passes each run to drawRun, which picks color and
 * width per segment by kind and replaces short vertical steps with a strip, riser and strip.
 * drawRun also places chevrons at a fixed arc-length spacing that shifts with time. strip, riser
 * and chevron share one int[] quad budget across all runs and fade alpha by camera distance.
 */
package dorneno.ddrx.client.navigation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import dorneno.ddrx.client.render.ColorUtil;

/**
 * Flowing, translucent directional strip. Marching chevrons communicate
 * direction along a soft-edged ribbon that fades out with distance.
 */
public final class RouteTrail {
    private static final int BOAT = 0xFF2EE6FF;
    private static final int SWIM = 0xFF3A8CFF;
    private static final int LAND_FALLBACK = 0xFF7EB8FF;
    /**
     * Quad cap for one emit call; each strip, riser or chevron that passes its distance checks
     * takes two.
     */
    private static final int MAX_QUADS = 900;
    /**
     * Arc-length gap between chevrons, in blocks.
     */
    private static final double CHEVRON_SPACING = 2.6D;
    /**
     * Blocks per second that the chevron pattern moves along the route.
     */
    private static final double FLOW_SPEED = 1.4D;

    private RouteTrail() {}

    /**
     * Copy of a usable node, kept in the current run.
     */
    private record P(double x, double y, double z, NavigationRoute.Kind kind) {}

    /**
     * A fogSafe below 8 draws nothing, and only the first 400 nodes are considered.
     */
    public static void emit(PoseStack.Pose pose, VertexConsumer buffer, List<NavigationRoute.Node> nodes,
                            double camX, double camY, double camZ, int landColor, boolean boat,
                            float fogSafe, float timeSeconds) {
        if (nodes.size() < 2 || fogSafe < 8.0F) {
            return;
        }
        int[] budget = {MAX_QUADS};
        List<P> run = new ArrayList<>();
        int limit = Math.min(nodes.size(), 400);
        for (int i = 0; i < limit; i++) {
            NavigationRoute.Node n = nodes.get(i);
            // Any unusable node ends the current run, so the trail shows a gap there instead of
            // bridging across it.
            boolean usable = n.kind() != NavigationRoute.Kind.UNKNOWN && finite(n.x(), n.y(), n.z());
            if (usable) {
                run.add(new P(n.x(), n.y(), n.z(), n.kind()));
            } else {
                drawRun(pose, buffer, run, camX, camY, camZ, landColor, boat, fogSafe, timeSeconds, budget);
                run.clear();
            }
        }
        // Flushes the last run, which has no unusable node after it to trigger drawing.
        drawRun(pose, buffer, run, camX, camY, camZ, landColor, boat, fogSafe, timeSeconds, budget);
    }

    /**
     * Runs of fewer than two points draw nothing; budget is an array so its decrements carry over
     * between runs.
     */
    private static void drawRun(PoseStack.Pose pose, VertexConsumer buffer, List<P> run,
                                double camX, double camY, double camZ, int landColor, boolean boat,
                                float fogSafe, float time, int[] budget) {
        if (run.size() < 2) {
            return;
        }
        // along[i] is the horizontal distance from the run start to point i; height changes are
        // ignored, so chevron spacing follows ground distance.
        double[] along = new double[run.size()];
        for (int i = 1; i < run.size(); i++) {
            along[i] = along[i - 1] + Math.hypot(run.get(i).x() - run.get(i - 1).x(),
                                                run.get(i).z() - run.get(i - 1).z());
        }
        // Example: at 3 s, 4.2 % 2.6 = 1.6, so chevrons sit 1.6, 4.2, 6.8 blocks along the run and
        // slide forward as time grows.
        double phase = (time * FLOW_SPEED) % CHEVRON_SPACING;
        for (int i = 0; i < run.size() - 1 && budget[0] > 0; i++) {
            P a = run.get(i);
            P b = run.get(i + 1);
            double len = Math.hypot(b.x() - a.x(), b.z() - a.z());
            // Segments with almost no horizontal length cannot be oriented and are skipped.
            if (len < 0.02D) {
                continue;
            }
            boolean air = a.kind() == NavigationRoute.Kind.AIR || b.kind() == NavigationRoute.Kind.AIR;
            int color = colorOf(a.kind(), b.kind(), landColor, boat);
            // Half-width is 0.14 for air, 0.22 when either end is water or ice, and 0.17
            // otherwise.
            float half = air ? 0.14F : (water(a.kind()) || water(b.kind())) ? 0.22F : 0.17F;
            double dy = b.y() - a.y();
            // A short step gets a small vertical riser instead of a flat strip;
            // longer or taller jumps are left undrawn.
            if (!air && Math.abs(dy) > 0.20D) {
                // Example: len 1 and dy 1 draws a strip at a's height to the midpoint, a riser
                // there and a strip at b's height; len 2 or dy 2 draws nothing. Neither case gets
                // chevrons.
                if (!(len > 1.8D) && !(Math.abs(dy) > 1.6D)) {
                    double mx = (a.x() + b.x()) * 0.5D;
                    double mz = (a.z() + b.z()) * 0.5D;
                    P m1 = new P(mx, a.y(), mz, a.kind());
                    P m2 = new P(mx, b.y(), mz, b.kind());
                    strip(pose, buffer, a, m1, neighborDir(run, i), segDir(a, b), camX, camY, camZ, fogSafe, color, half, budget);
                    riser(pose, buffer, m1, m2, segDir(a, b), camX, camY, camZ, fogSafe, color, half, budget);
                    strip(pose, buffer, m2, b, segDir(a, b), neighborDir(run, i + 1), camX, camY, camZ, fogSafe, color, half, budget);
                }
                continue;
            }
            strip(pose, buffer, a, b, neighborDir(run, i), neighborDir(run, i + 1), camX, camY, camZ,
                  fogSafe, color, half, budget);
            // first is the smallest chevron position at or after along[i]; example: along[i] = 5,
            // phase 1.6 gives ceil(3.4 / 2.6) = 2, so 2 × 2.6 + 1.6 = 6.8.
            double first = Math.ceil((along[i] - phase) / CHEVRON_SPACING) * CHEVRON_SPACING + phase;
            for (double s = first; s < along[i + 1] && budget[0] > 0; s += CHEVRON_SPACING) {
                // t lies in [0, 1) and maps the arc position onto the segment, with height
                // interpolated linearly.
                double t = (s - along[i]) / len;
                chevron(pose, buffer, a.x() + (b.x() - a.x()) * t, a.y() + dy * t,
                        a.z() + (b.z() - a.z()) * t, (b.x() - a.x()) / len, (b.z() - a.z()) / len,
                        camX, camY, camZ, fogSafe, color, half, budget);
            }
        }
    }

    /**
     * Averages the incoming and outgoing unit directions at point i; run ends use only one.
     * Neighbouring strips therefore share edge vertices at joins, and a full U-turn falls back to
     * +X.
     */
    private static double[] neighborDir(List<P> run, int i) {
        double dx = 0.0D;
        double dz = 0.0D;
        if (i > 0) {
            double[] d = segDir(run.get(i - 1), run.get(i));
            dx += d[0];
            dz += d[1];
        }
        if (i < run.size() - 1) {
            double[] d = segDir(run.get(i), run.get(i + 1));
            dx += d[0];
            dz += d[1];
        }
        double len = Math.hypot(dx, dz);
        return len < 1.0E-6D ? new double[]{1.0D, 0.0D} : new double[]{dx / len, dz / len};
    }

    /**
     * Unit XZ direction from a to b, or +X when the points coincide.
     */
    private static double[] segDir(P a, P b) {
        double dx = b.x() - a.x();
        double dz = b.z() - a.z();
        double len = Math.hypot(dx, dz);
        return len < 1.0E-6D ? new double[]{1.0D, 0.0D} : new double[]{dx / len, dz / len};
    }

    /**
     * Draws two quads, one on each side of the centerline. Alpha is up to 200 on the centerline
     * and 0 at the outer edge, giving the soft border. The side offset is the direction turned 90
     * degrees and scaled by half.
     */
    private static void strip(PoseStack.Pose pose, VertexConsumer buffer, P a, P b, double[] dirA,
                              double[] dirB, double camX, double camY, double camZ, float fogSafe,
                              int color, float half, int[] budget) {
        if (budget[0] <= 0) {
            return;
        }
        double da = dist(a, camX, camY, camZ);
        double db = dist(b, camX, camY, camZ);
        // The segment is skipped only when both ends are past fogSafe; with one end inside, the
        // far end is clamped.
        if (da > fogSafe && db > fogSafe) {
            return;
        }
        // Segments lying right at the camera are skipped.
        if (da < 1.2D && db < 1.2D) {
            return;
        }
        float fa = fade(da, fogSafe);
        float fb = fade(db, fogSafe);
        float ax = (float) clampTo(a.x() - camX, da, fogSafe);
        float ay = (float) clampTo(a.y() - camY, da, fogSafe) + 0.004F;
        float az = (float) clampTo(a.z() - camZ, da, fogSafe);
        float bx = (float) clampTo(b.x() - camX, db, fogSafe);
        float by = (float) clampTo(b.y() - camY, db, fogSafe) + 0.004F;
        float bz = (float) clampTo(b.z() - camZ, db, fogSafe);
        float nax = (float) -dirA[1] * half;
        float naz = (float) dirA[0] * half;
        float nbx = (float) -dirB[1] * half;
        float nbz = (float) dirB[0] * half;
        // Center alpha follows each end's fade; both outer edges are fully transparent.
        int ca = ColorUtil.withAlpha(color, Math.round(200.0F * fa));
        int cb = ColorUtil.withAlpha(color, Math.round(200.0F * fb));
        int ea = ColorUtil.withAlpha(color, 0);
        int eb = ColorUtil.withAlpha(color, 0);
        for (int side = -1; side <= 1; side += 2) {
            quad(pose, buffer,
                    ax, ay, az, ax + nax * side, ay, az + naz * side,
                    bx + nbx * side, by, bz + nbz * side, bx, by, bz,
                    ca, ea, eb, cb);
        }
        budget[0] -= 2;
    }

    /**
     * Builds the vertical quads at the step midpoint, from the first point's height to the
     * second's, spanning the side offset on each side. Alpha peaks at 170 and follows only the
     * first point's distance.
     */
    private static void riser(PoseStack.Pose pose, VertexConsumer buffer, P low, P high, double[] dir,
                              double camX, double camY, double camZ, float fogSafe, int color, float half, int[] budget) {
        if (budget[0] <= 0) {
            return;
        }
        double d = dist(low, camX, camY, camZ);
        if (d > fogSafe || d < 1.2D) {
            return;
        }
        float f = fade(d, fogSafe);
        float x = (float) (low.x() - camX);
        float z = (float) (low.z() - camZ);
        float y0 = (float) (low.y() - camY) + 0.004F;
        float y1 = (float) (high.y() - camY) + 0.004F;
        float nx = (float) -dir[1] * half;
        float nz = (float) dir[0] * half;
        int c = ColorUtil.withAlpha(color, Math.round(170.0F * f));
        int e = ColorUtil.withAlpha(color, 0);
        for (int side = -1; side <= 1; side += 2) {
            quad(pose, buffer, x, y0, z, x + nx * side, y0, z + nz * side,
                    x + nx * side, y1, z + nz * side, x, y1, z, c, e, e, c);
        }
        budget[0] -= 2;
    }

    /**
     * Draws a V of two thin bars, visible only between 1.6 blocks and 0.75 × fogSafe, with the
     * color blended 70% toward white. Each bar runs from a tip ahead of the point to an arm end
     * behind it and off to one side; w is the bar's half-thickness.
     */
    private static void chevron(PoseStack.Pose pose, VertexConsumer buffer, double x, double y, double z,
                                double ux, double uz, double camX, double camY, double camZ,
                                float fogSafe, int color, float half, int[] budget) {
        double d = Math.sqrt((x - camX) * (x - camX) + (y - camY) * (y - camY) + (z - camZ) * (z - camZ));
        if (d > fogSafe * 0.75D || d < 1.6D) {
            return;
        }
        float f = fade(d, fogSafe * 0.75F);
        float cx = (float) (x - camX);
        float cy = (float) (y - camY) + 0.009F;
        float cz = (float) (z - camZ);
        float px = (float) -uz;
        float pz = (float) ux;
        int bright = ColorUtil.withAlpha(ColorUtil.lerpArgb(color, 0xFFFFFFFF, 0.70F), Math.round(235.0F * f));
        float size = half * 1.15F;
        float w = 0.035F;
        for (int side = -1; side <= 1; side += 2) {
            float tx = cx + (float) ux * size * 0.60F;
            float tz = cz + (float) uz * size * 0.60F;
            // Example: half 0.17 gives size 0.1955, so the tip is 0.117 ahead and the arm ends are
            // 0.078 behind and 0.1955 to each side.
            float ex = cx - (float) ux * size * 0.40F + px * size * side;
            float ez = cz - (float) uz * size * 0.40F + pz * size * side;
            float wx = px * w;
            float wz = pz * w;
            quad(pose, buffer,
                    tx - wx, cy, tz - wz, tx + wx, cy, tz + wz,
                    ex + wx, cy, ez + wz, ex - wx, cy, ez - wz,
                    bright, bright, bright, bright);
        }
        budget[0] -= 2;
    }


    /**
     * Product of a near ramp (0 at 1.2, 1 at 3.2) and a far ramp (1 up to 0.65 × fogSafe, 0 at
     * fogSafe). Example with fogSafe 32: distance 2.2 gives 0.5, distance 28 gives 4 / 11.2 ≈
     * 0.36.
     */
    private static float fade(double distance, float fogSafe) {
        double near = Math.min(1.0D, Math.max(0.0D, (distance - 1.2D) / 2.0D));
        double far = Math.min(1.0D, Math.max(0.0D, (fogSafe - distance) / (fogSafe * 0.35D)));
        return (float) (near * far);
    }

    /**
     * Example: fogSafe 32 and distance 64 scale each offset by 0.5.
     */
    private static double clampTo(double v, double distance, float fogSafe) {
        // Points beyond the fade distance are pulled onto its sphere so the strip
        // ends inside the fade instead of extending past it.
        return distance > fogSafe ? v * fogSafe / distance : v;
    }

    private static double dist(P p, double camX, double camY, double camZ) {
        double x = p.x() - camX;
        double y = p.y() - camY;
        double z = p.z() - camZ;
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Ice and blue ice count as water here, which affects only the ribbon width.
     */
    private static boolean water(NavigationRoute.Kind kind) {
        return kind == NavigationRoute.Kind.WATER || kind == NavigationRoute.Kind.ICE || kind == NavigationRoute.Kind.BLUE_ICE;
    }

    /**
     * Priority is air, then ice (blue ice over plain ice), then water (boat or swim color), then
     * land; a landColor of 0 selects LAND_FALLBACK.
     */
    private static int colorOf(NavigationRoute.Kind a, NavigationRoute.Kind b, int landColor, boolean boat) {
        if (a == NavigationRoute.Kind.AIR || b == NavigationRoute.Kind.AIR) {
            return 0xFFE8D48A;
        }
        if (a == NavigationRoute.Kind.ICE || b == NavigationRoute.Kind.ICE
                || a == NavigationRoute.Kind.BLUE_ICE || b == NavigationRoute.Kind.BLUE_ICE) {
            return a == NavigationRoute.Kind.BLUE_ICE || b == NavigationRoute.Kind.BLUE_ICE
                    ? 0xFF9BE8FF : 0xFF7AD4FF;
        }
        if (a == NavigationRoute.Kind.WATER || b == NavigationRoute.Kind.WATER) {
            return boat ? BOAT : SWIM;
        }
        return landColor == 0 ? LAND_FALLBACK : landColor;
    }

    /**
     * Requires finite values, |x| and |z| up to 30,000,000, and |y| below 1,000,000.
     */
    private static boolean finite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && Math.abs(x) <= 30_000_000D && Math.abs(y) < 1_000_000D && Math.abs(z) <= 30_000_000D;
    }

    /**
     * The normal is (v1 - v0) × (v2 - v0). Quads whose first three vertices are collinear are not
     * written, though callers still charge the budget. Light is set to 240, 240, the maximum block
     * and sky light.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer buffer, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, int c0, int c1, int c2, int c3) {
        float ax = x1 - x0;
        float ay = y1 - y0;
        float az = z1 - z0;
        float bx = x2 - x0;
        float by = y2 - y0;
        float bz = z2 - z0;
        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length < 1.0E-7F) {
            return;
        }
        nx /= length;
        ny /= length;
        nz /= length;
        buffer.addVertex(pose, x0, y0, z0).setColor(c0).setUv(0.0F, 0.0F).setUv1(0, 10).setUv2(240, 240).setNormal(pose, nx, ny, nz);
        buffer.addVertex(pose, x1, y1, z1).setColor(c1).setUv(1.0F, 0.0F).setUv1(0, 10).setUv2(240, 240).setNormal(pose, nx, ny, nz);
        buffer.addVertex(pose, x2, y2, z2).setColor(c2).setUv(1.0F, 1.0F).setUv1(0, 10).setUv2(240, 240).setNormal(pose, nx, ny, nz);
        buffer.addVertex(pose, x3, y3, z3).setColor(c3).setUv(0.0F, 1.0F).setUv1(0, 10).setUv2(240, 240).setNormal(pose, nx, ny, nz);
    }
}
