/*
 * Draws waypoint guidance on the 2D HUD by projecting world points to screen pixels: a dotted path
 * along the active route and, for each enabled waypoint in the current dimension, a pin with a
 * fading vertical guide. active decides from the hudMarkers mode whether any of this runs.
 * extractRenderState is the per-frame entry that gathers the target, route and waypoints and
 * passes them to drawRoute and drawPin. Both helpers write projections into the shared static
 * SCREEN and SCREEN_TOP arrays, so overlapping calls would overwrite each other's results.
 */
package dorneno.ddrx.client.navigation;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.compat.ShaderPackState;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.CameraProjection;
import dorneno.ddrx.client.ui.UiIcons;

/**
 * Screen-space route and pin markers for waypoints, shown when a shader pack is active, the
 * world renderer is unavailable, or the mode is set to "always".
 */
public final class WaypointHudMarkers {
  public static final String KEY = "hudMarkers";
  public static final String[] MODES = {"auto", "always", "off"};

  private static final double ROUTE_AHEAD = 56D;
  private static final double DOT_SPACING = 1D;
  /**
   * Scratch output for CameraProjection.project: indices 0 and 1 are screen x and y, and index 2
   * sets route dot size, with larger values giving smaller dots.
   */
  private static final float[] SCREEN = new float[3];
  private static final float[] SCREEN_TOP = new float[3];

  private WaypointHudMarkers() {}

  /**
   * "auto" and any unrecognised mode use the shader pack and world renderer check.
   */
  public static boolean active(ModuleConfig cfg) {
    String mode = cfg.extraString(KEY, "auto");
    if ("off".equals(mode)) return false;
    if ("always".equals(mode)) return true;
    return ShaderPackState.active() || WaypointWorldRendererState.unavailable();
  }

  public static void extractRenderState(GuiGraphicsExtractor gfx) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null || mc.level == null) return;
    ModuleConfig cfg = ConfigManager.get().moduleConfig("waypoints");
    if (!active(cfg)) return;

    int w = gfx.guiWidth();
    int h = gfx.guiHeight();
    // Projection or route failures must not break the rest of the HUD.
    try {
      Waypoint dest = NavigationState.target();
      // A route is only looked up when there is a target, so dest is non-null whenever route is.
      NavigationRoute route = dest == null ? null : RouteFinder.current();
      if (route != null && route.nodes().size() >= 2) {
        drawRoute(gfx, mc, RouteSurface.prepare(mc.level, route.nodes()), dest.color(0F), w, h);
      }
      if (cfg.enabled && cfg.extraBoolean("beams", true)) {
        // A beamMaxDistance of 0 means no limit; pins share the beam toggle and range with the
        // world-space beams.
        int range = cfg.extraInt("beamMaxDistance", 0);
        for (Waypoint point : WaypointStore.currentDimension()) {
          double distance = NavigationState.distance(point);
          if (range > 0 && distance > range) continue;
          drawPin(gfx, point, distance, w, h);
        }
      }
    } catch (RuntimeException | LinkageError ignored) {
    }
  }

  private static void drawRoute(
      GuiGraphicsExtractor gfx,
      Minecraft mc,
      List<NavigationRoute.Node> nodes,
      int color,
      int w,
      int h) {
    if (nodes.size() < 2) return;
    // A colour of 0 falls back to light blue, and alpha is stripped so each dot can OR in its own
    // alpha.
    int rgb = color == 0 ? 0x7EB8FF : color;
    rgb &= 0x00FFFFFF;
    double px = mc.player.getX();
    double pz = mc.player.getZ();
    double travelled = 0D;
    double carry = 0D;
    // Walks route segments until 56 blocks of path have been covered.
    for (int i = 0; i < nodes.size() - 1 && travelled < ROUTE_AHEAD; i++) {
      NavigationRoute.Node a = nodes.get(i);
      NavigationRoute.Node b = nodes.get(i + 1);
      // Segments of UNKNOWN kind are skipped before travelled and carry are updated, so they use
      // none of the 56-block budget.
      if (a.kind() == NavigationRoute.Kind.UNKNOWN) continue;
      double len = Math.hypot(b.x() - a.x(), b.z() - a.z());
      if (len < 0.001D) continue;
      // Dots start at carry, so spacing stays even across segment joins.
      for (double d = carry; d < len && travelled + d < ROUTE_AHEAD; d += DOT_SPACING) {
        double t = d / len;
        double x = a.x() + (b.x() - a.x()) * t;
        double y = a.y() + (b.y() - a.y()) * t;
        double z = a.z() + (b.z() - a.z()) * t;
        // Dots within 1.6 blocks of the player horizontally are left out so they do not crowd the
        // player's feet.
        if (Math.hypot(x - px, z - pz) < 1.6D) continue;
        if (!CameraProjection.project(x, y + 0.08D, z, w, h, SCREEN)) continue;
        if (SCREEN[0] < -4F || SCREEN[1] < -4F || SCREEN[0] > w + 4 || SCREEN[1] > h + 4) continue;
        // Alpha fades from 255 at the start of the path to about 89 at 56 blocks.
        float fade = (float) (1D - (travelled + d) / ROUTE_AHEAD);
        // Example: a depth value of 9 gives 9 / 3 = 3 px; size is clamped to 2..5.
        int size = Math.max(2, Math.min(5, Math.round(9F / (float) Math.sqrt(Math.max(1F, SCREEN[2])))));
        int alpha = Math.round(255F * (0.35F + 0.65F * fade));
        int x0 = Math.round(SCREEN[0] - size / 2F);
        int y0 = Math.round(SCREEN[1] - size / 2F);
        // A one-pixel black border at 3/8 of the dot's alpha keeps dots readable on bright ground.
        gfx.fill(x0 - 1, y0 - 1, x0 + size + 1, y0 + size + 1, (alpha * 3 / 8) << 24);
        gfx.fill(x0, y0, x0 + size, y0 + size, (alpha << 24) | rgb);
      }
      double used = len - carry;
      // Example: len 3.4 with carry 0 puts the last dot at 3.0; 0.4 remains, so carry 0.6 places
      // the next dot one block further on.
      carry = (DOT_SPACING - (used % DOT_SPACING)) % DOT_SPACING;
      travelled += len;
    }
  }

  private static void drawPin(
      GuiGraphicsExtractor gfx, Waypoint point, double distance, int w, int h) {
    double x = point.x + 0.5D;
    double z = point.z + 0.5D;
    // The pin base is the block centre at the waypoint's y; if that point does not project,
    // neither guide nor pin is drawn.
    if (!CameraProjection.project(x, point.y, z, w, h, SCREEN)) return;
    int rgb = point.color(0F) & 0x00FFFFFF;

    // Fading dotted guide from the base toward a point 48 blocks above it.
    if (CameraProjection.project(x, point.y + 48D, z, w, h, SCREEN_TOP)) {
      float dx = SCREEN_TOP[0] - SCREEN[0];
      float dy = SCREEN_TOP[1] - SCREEN[1];
      float len = (float) Math.hypot(dx, dy);
      // One dot every 3 px of screen length, at most 90.
      int dots = Math.min(90, (int) (len / 3F));
      for (int i = 1; i <= dots; i++) {
        float t = i / (float) dots;
        int bx = Math.round(SCREEN[0] + dx * t);
        int by = Math.round(SCREEN[1] + dy * t);
        if (bx < 0 || by < 0 || bx >= w || by >= h) continue;
        int alpha = Math.round(170F * (1F - t));
        // Alpha only falls as t grows, so once it drops below 8 every later dot would be fainter
        // too.
        if (alpha < 8) break;
        gfx.fill(bx, by, bx + 1, by + 2, (alpha << 24) | rgb);
      }
    }
    // The guide may still show when the pin itself lies outside the 8 px margin.
    if (SCREEN[0] < -8F || SCREEN[1] < -8F || SCREEN[0] > w + 8 || SCREEN[1] > h + 8) return;
    int size = distance < 24 ? 14 : distance < 96 ? 12 : 10;
    int ix = Math.round(SCREEN[0] - size / 2F);
    // Offsetting by the full size rests the icon's bottom edge on the projected point.
    int iy = Math.round(SCREEN[1] - size);
    // Drop shadow, then the pin icon in the waypoint color.
    UiIcons.waypoint(gfx, ix + 1, iy + 1, size, 0x90000000);
    UiIcons.waypoint(gfx, ix, iy, size, 0xFF000000 | rgb);
  }
}
