/*
 * Builds a vertical light beam for one waypoint on each emit call, writing quads straight into the
 * caller's vertex buffer in camera-relative coordinates. emit drops beams that are out of
 * horizontal range and pulls far beams inside the fog-safe distance. It then cuts the beam height
 * into sections, colours each from the waypoint gradient with alphas from alpha, and draws each as
 * an outer glow prism and a brighter inner core prism. prism turns a section into four side faces,
 * each sent twice through quad, which derives a face normal and writes four vertices.
 */
package dorneno.ddrx.client.navigation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

import dorneno.ddrx.client.render.ColorUtil;

/** Per-frame world-space geometry for waypoint beams. */
public final class WaypointBeams {
  private static final int SIDES = 4;
  private static final int SECTIONS = 28;
  private static final float CORE_RADIUS = 0.09F;
  private static final float GLOW_RADIUS = 0.22F;
  /**
   * Horizontal distance past which radii grow linearly: at 192 blocks the beam is twice as thick,
   * before the fog pull shrinks it.
   */
  private static final float SCALE_DISTANCE = 96F;

  private WaypointBeams() {
  }

  public static void emit(
      PoseStack.Pose pose,
      VertexConsumer buffer,
      Waypoint waypoint,
      double camX,
      double camY,
      double camZ,
      int minY,
      int maxY,
      float fogSafeDistance,
      int maxRange,
      float time) {
    // Offsets aim at the block centre, and distance is horizontal only, so height difference never
    // affects range culling or scaling.
    double dx = waypoint.x + 0.5D - camX;
    double dz = waypoint.z + 0.5D - camZ;
    double distance = Math.hypot(dx, dz);
    // A maxRange of zero or less turns range culling off.
    if (maxRange > 0 && distance > maxRange) {
      return;
    }

    // Beams farther than the fog-safe distance are pulled in along the same direction and
    // shrunk by the same factor, so they keep their on-screen position and apparent size.
    double pull = distance > fogSafeDistance ? fogSafeDistance / distance : 1D;
    // Example: fogSafeDistance 64 and distance 256 give pull 0.25, and scale is max(1, 2.667) *
    // 0.25 ≈ 0.667.
    float scale = (float) (Math.max(1D, distance / SCALE_DISTANCE) * pull);
    float ox = (float) (dx * pull);
    float oz = (float) (dz * pull);
    float markerY = (float) ((waypoint.y - camY) * pull);
    // The beam runs from 8 blocks below the lower of the waypoint and minY to 64 above the higher
    // of maxY and the waypoint, then gets the same pull.
    float y0 = (float) ((Math.min(waypoint.y, minY) - 8D - camY) * pull);
    float y1 = (float) ((Math.max(maxY, waypoint.y) + 64D - camY) * pull);
    // Heavy pull can squash the span, for example 100 blocks at pull 0.05 gives 5 units, so it is
    // raised to 8.
    if (y1 - y0 < 8F) {
      y1 = y0 + 8F;
    }
    float coreR = CORE_RADIUS * scale;
    float glowR = GLOW_RADIUS * scale;
    // The id hash gives each beam its own phase, so nearby beams do not rotate or pulse in step;
    // pulse stays between 0.64 and 1.0.
    float spin = time * 0.035F + (waypoint.id.hashCode() & 255) * 0.024F;
    float pulse = 0.82F + 0.18F * (float) Math.sin(time * 0.11F + (waypoint.id.hashCode() & 15));
    // Colour gradient window around the camera-to-marker height range, at least 48 blocks tall
    // before pull, so the colour shifts along the beam.
    float falloff = (float) (Math.max(48D, distance * 0.75D) * pull);
    float falloffMin = Math.min(0F, markerY) - falloff * 0.5F;
    float falloffMax = Math.max(0F, markerY) + falloff * 0.5F;

    for (int i = 0; i < SECTIONS; i++) {
      float t0 = i / (float) SECTIONS;
      float t1 = (i + 1) / (float) SECTIONS;
      float sy0 = y0 + (y1 - y0) * t0;
      float sy1 = y0 + (y1 - y0) * t1;
      float mid = (sy0 + sy1) * 0.5F;
      // Gradient position of the section centre, clamped to 0..1; the max(1, ...) keeps the
      // division defined when the window collapses.
      int base = waypoint.color(Mth.clamp(
          (mid - falloffMin) / Math.max(1F, falloffMax - falloffMin), 0F, 1F));

      // Alpha is taken at both section ends so it blends smoothly along the height; glow peaks at
      // 48 and core at 170, both scaled by pulse.
      int glow0 = ColorUtil.withAlpha(base, alpha(sy0, y0, y1, markerY, 48F * pulse));
      int glow1 = ColorUtil.withAlpha(base, alpha(sy1, y0, y1, markerY, 48F * pulse));
      int core0 = ColorUtil.withAlpha(base, alpha(sy0, y0, y1, markerY, 170F * pulse));
      int core1 = ColorUtil.withAlpha(base, alpha(sy1, y0, y1, markerY, 170F * pulse));

      // The glow is drawn darker (shadeScale 0.72), and the core is turned 0.4 rad so its edges do
      // not line up with the glow's.
      prism(pose, buffer, ox, oz, sy0, sy1, glowR, spin, glow0, glow1, 0.72F);
      prism(
          pose,
          buffer,
          ox,
          oz,
          sy0,
          sy1,
          coreR,
          spin + 0.4F,
          core0,
          core1,
          1F);
    }
  }

  /**
   * Envelope is the larger of a sine that is zero at both beam ends and one in the middle, and a
   * peak at the marker height that fades over max(12, 12% of span); a 0.22 floor keeps the ends
   * faintly visible, e.g. peak 170 far from the marker at y0 gives 37.
   */
  private static int alpha(float y, float y0, float y1, float markerY, float peak) {
    float span = Math.max(1F, y1 - y0);
    float along = (y - y0) / span;
    float ends = (float) Math.sin(Math.PI * Mth.clamp(along, 0F, 1F));
    float nearMarker = 1F - Math.min(1F, Math.abs(y - markerY) / Math.max(12F, span * 0.12F));
    float envelope = Mth.clamp(0.22F + 0.78F * Math.max(ends, nearMarker), 0F, 1F);
    return Mth.clamp(Math.round(peak * envelope), 0, 255);
  }

  private static void prism(
      PoseStack.Pose pose,
      VertexConsumer buffer,
      float ox,
      float oz,
      float y0,
      float y1,
      float radius,
      float angle,
      int bottom,
      int top,
      float shadeScale) {
    for (int i = 0; i < SIDES; i++) {
      float a0 = angle + (float) (Math.PI * 2D * i / SIDES);
      float a1 = angle + (float) (Math.PI * 2D * (i + 1) / SIDES);
      // Even faces get 0.78 and odd faces 1.0 of the colour, times shadeScale, so adjacent sides
      // read as distinct.
      float shade = (0.78F + 0.22F * (i & 1)) * shadeScale;
      int c0 = scaleRgb(bottom, shade);
      int c1 = scaleRgb(top, shade);
      float x0 = ox + (float) Math.cos(a0) * radius;
      float z0 = oz + (float) Math.sin(a0) * radius;
      float x1 = ox + (float) Math.cos(a1) * radius;
      float z1 = oz + (float) Math.sin(a1) * radius;
      quad(pose, buffer, x0, y0, z0, x1, y0, z1, x1, y1, z1, x0, y1, z0, c0, c1);
      // The same face with reversed vertex order, so it shows from inside and outside whatever the
      // culling.
      quad(pose, buffer, x0, y1, z0, x1, y1, z1, x1, y0, z1, x0, y0, z0, c1, c0);
    }
  }

  private static void quad(
      PoseStack.Pose pose,
      VertexConsumer buffer,
      float x0,
      float y0,
      float z0,
      float x1,
      float y1,
      float z1,
      float x2,
      float y2,
      float z2,
      float x3,
      float y3,
      float z3,
      int c01,
      int c23) {
    float ax = x1 - x0;
    float ay = y1 - y0;
    float az = z1 - z0;
    float bx = x2 - x0;
    float by = y2 - y0;
    float bz = z2 - z0;
    // Normal is the cross product of edges v0→v1 and v0→v2, normalised below.
    float nx = ay * bz - az * by;
    float ny = az * bx - ax * bz;
    float nz = ax * by - ay * bx;
    float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
    // Zero-area faces, such as a zero radius, have no usable normal and are skipped.
    if (length < 0.0000001F) {
      return;
    }
    nx /= length;
    ny /= length;
    nz /= length;
    buffer.addVertex(pose, x0, y0, z0)
        .setColor(c01)
        .setUv(0F, 0F)
        .setUv1(0, 10)
        .setUv2(240, 240)
        .setNormal(pose, nx, ny, nz);
    buffer.addVertex(pose, x1, y1, z1)
        .setColor(c01)
        .setUv(1F, 0F)
        .setUv1(0, 10)
        .setUv2(240, 240)
        .setNormal(pose, nx, ny, nz);
    buffer.addVertex(pose, x2, y2, z2)
        .setColor(c23)
        .setUv(1F, 1F)
        .setUv1(0, 10)
        .setUv2(240, 240)
        .setNormal(pose, nx, ny, nz);
    buffer.addVertex(pose, x3, y3, z3)
        .setColor(c23)
        .setUv(0F, 1F)
        .setUv1(0, 10)
        .setUv2(240, 240)
        .setNormal(pose, nx, ny, nz);
  }

  /**
   * Scales only the RGB channels and keeps alpha, so shading does not change the transparency set
   * by alpha.
   */
  private static int scaleRgb(int argb, float shade) {
    int a = argb >>> 24 & 255;
    int r = Mth.clamp(Math.round((argb >>> 16 & 255) * shade), 0, 255);
    int g = Mth.clamp(Math.round((argb >>> 8 & 255) * shade), 0, 255);
    int b = Mth.clamp(Math.round((argb & 255) * shade), 0, 255);
    return a << 24 | r << 16 | g << 8 | b;
  }
}
