/*
 * Draws up to three floating name-and-distance labels for the nearest waypoints that lie near the
 * centre of view, each on a panel. extractRenderState projects each waypoint itself with the
 * camera's inverse rotation and a focal length from the field of view. It then eases each label
 * toward its new screen position with a time-based exponential filter keyed by waypoint id. The
 * positions map is the only state kept between frames: it is cleared on a level change or when
 * labels are off, and entries not updated for half a second are dropped.
 */
package dorneno.ddrx.client.navigation;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.CameraProjection;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.PanelRenderer;

/** Projects the nearest forward labels and smooths short camera motion. */
public final class WaypointLabels {
  private static final Map<String, LabelPosition> positions = new HashMap<>();
  /**
   * Compared by identity to spot a new level object and reset smoothing.
   */
  private static Object lastLevel;

  private static final class LabelPosition {
    float x;
    float y;
    long frame;
    LabelPosition(float x, float y, long frame) { this.x = x; this.y = y; this.frame = frame; }
  }

  private WaypointLabels() {
  }

  public static void extractRenderState(GuiGraphicsExtractor gfx) {
    Minecraft mc = Minecraft.getInstance();
    ModuleConfig c = ConfigManager.get().moduleConfig("waypoints");
    if (mc.level != lastLevel) {
      positions.clear();
      lastLevel = mc.level;
    }
    if (mc.player == null || !c.enabled || !c.extraBoolean("labels", true)) {
      positions.clear();
      return;
    }
    long now = System.nanoTime();
    positions.values().removeIf(p -> now - p.frame > 500_000_000L);
    Camera camera = mc.gameRenderer.mainCamera();
    Vec3 pos = camera.position();
    Quaternionf inverse = CameraProjection.inverseRotation(camera);
    // Focal length in GUI pixels, e.g. FOV 70 and height 360 give 360 / (2 * 0.700) ≈ 257.
    double focal = gfx.guiHeight()
        / (2D * Math.tan(Math.toRadians(CameraProjection.fovDegrees()) / 2D));
    int shown = 0;
    List<Waypoint> sorted = WaypointStore.currentDimension().stream()
        .sorted(Comparator.comparingDouble(NavigationState::distance))
        .toList();
    // Nearest first, so the three-label cap keeps the closest eligible ones.
    for (Waypoint w : sorted) {
      Vector3f v = new Vector3f(
          (float) (w.x - pos.x), (float) (w.y + 2D - pos.y), (float) (w.z - pos.z))
          .rotate(inverse);
      // After the inverse rotation the camera looks down -z, so points behind or within 0.1 of the
      // camera plane are skipped.
      if (v.z >= -0.1F) continue;
      double x = v.x / -v.z;
      double y = v.y / -v.z;
      // Only points within a tangent of 0.32 of the view axis, about 17.7° in each direction, get
      // a label.
      if (Math.abs(x) > 0.32D || Math.abs(y) > 0.32D) continue;
      float targetX = (float) (gfx.guiWidth() / 2D + x * focal);
      float targetY = (float) (gfx.guiHeight() / 2D - y * focal);
      // A new label starts at its target, so it appears in place instead of sliding in.
      LabelPosition smooth = positions.computeIfAbsent(
          w.id, id -> new LabelPosition(targetX, targetY, now));
      // Frame-rate independent easing: at 60 fps dt ≈ 0.0167 s gives 1 - exp(-0.53) ≈ 0.41; dt is
      // capped at 0.1 s, giving about 0.96 after a pause.
      float factor = (float) (1D - Math.exp(-Math.min(0.1D, (now - smooth.frame) / 1_000_000_000D) * 32D));
      smooth.x += (targetX - smooth.x) * factor;
      smooth.y += (targetY - smooth.y) * factor;
      smooth.frame = now;
      int x0 = Math.round(smooth.x);
      int y0 = Math.round(smooth.y);
      String label = mc.font.plainSubstrByWidth(w.name, 140)
          + " · " + Math.round(NavigationState.distance(w)) + "m";
      int width = mc.font.width(label);
      // Skip labels whose panel would reach past the screen edges.
      if (x0 - width / 2 < 0 || x0 + width / 2 >= gfx.guiWidth()
          || y0 < 12 || y0 > gfx.guiHeight() - 20) {
        continue;
      }
      gfx.pose().pushMatrix();
      // The panel is laid out on whole pixels, and this sub-pixel translate moves it to the
      // smoothed position.
      gfx.pose().translate(smooth.x - x0, smooth.y - y0);
      PanelRenderer.drawPanel(gfx,
          x0 - width / 2 - 5, y0 - 4,
          x0 + width / 2 + 5, y0 + 13,
          c,
          ConfigManager.get().blurEnabled);
      OverlayText.draw(gfx, mc.font, label, x0 - width / 2, y0, w.color(0F), c);
      gfx.pose().popMatrix();
      if (++shown >= 3) return;
    }
  }
}
