package dorneno.ddrx.client.render;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.util.Mth;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * Animates overlay panel frames: when a module's content size changes the rounded backdrop eases
 * to the new size instead of snapping, anchored toward the nearest screen edge or the configured dock.
 *
 * <p>State is keyed by module id.
 */
public final class OverlayPanelAnimator {
  /** Animated panels smaller than this many pixels are not drawn. */
  private static final int MIN_VISIBLE_PX = 3;

  private static final OverlayPanelAnimator INSTANCE = new OverlayPanelAnimator();
  private final Map<String, SizeAnim> states = new HashMap<>();

  private OverlayPanelAnimator() {}

  public static OverlayPanelAnimator get() {
    return INSTANCE;
  }

  /** Measure {@code module} and return its (animated) panel frame. */
  public OverlayPanelLayout.PanelEntry measure(Font font, OverlayModule module, ModuleConfig cfg,
      int screenW, int screenH) {
    return measure(font, module, cfg, screenW, screenH, true);
  }

  /** {@code animate=false} snaps the glide but keeps empty panels collapsed. */
  public OverlayPanelLayout.PanelEntry measure(Font font, OverlayModule module, ModuleConfig cfg,
      int screenW, int screenH, boolean animate) {
    ModuleSize size = module.measure(font, cfg);
    int contentW = Math.max(0, Math.round(size.width() * cfg.scale));
    int contentH = Math.max(0, Math.round(size.height() * cfg.scale));
    boolean empty = contentW == 0 && contentH == 0;
    // Eight pixels of padding, four per side; empty content collapses to zero instead of an 8x8
    // box.
    int targetW = empty ? 0 : contentW + 8;
    int targetH = empty ? 0 : contentH + 8;
    if (!animate || !UiMotion.overlayMotionEnabled(cfg)) {
      // Even when not animating, state is kept up to date so a later animated frame starts from
      // the current size.
      SizeAnim anim = states.computeIfAbsent(module.id(), id -> new SizeAnim(targetW, targetH));
      anim.width.snap(targetW);
      anim.height.snap(targetH);
      anim.wasEmpty = empty;
      if (empty) {
        return boundsFrom(cfg, module, screenW, screenH, 0, 0);
      }
      return boundsFrom(cfg, module, screenW, screenH, targetW, targetH);
    }
    SizeAnim anim = states.get(module.id());
    if (anim == null) {
      if (empty) {
        // First seen while empty: record a collapsed state and draw nothing.
        anim = new SizeAnim(0f, 0f);
        anim.wasEmpty = true;
        states.put(module.id(), anim);
        return boundsFrom(cfg, module, screenW, screenH, 0, 0);
      }
      // First appearance: open at zero so the panel grows out of its anchor (glide).
      anim = new SizeAnim(0f, 0f);
      anim.wasEmpty = false;
      states.put(module.id(), anim);
    } else if (anim.wasEmpty && !empty) {
      // Re-appear: collapse instantly, then opening uses glide.
      anim.width.snap(0f);
      anim.height.snap(0f);
      anim.wasEmpty = false;
    }
    if (empty) {
      anim.wasEmpty = true;
    }
    // The reference keeps the last non-empty size, so a shrinking empty panel stays anchored to
    // its former box.
    if (!empty) {
      anim.referenceW = targetW;
      anim.referenceH = targetH;
    }
    anim.width.setTarget(targetW);
    anim.height.setTarget(targetH);
    float speed = 28f;
    anim.width.tick(speed);
    anim.height.tick(speed);
    int panelW = Math.round(anim.width.get());
    int panelH = Math.round(anim.height.get());
    // A collapsing empty panel is hidden once it is tiny in both dimensions.
    if (empty && panelW <= MIN_VISIBLE_PX && panelH <= MIN_VISIBLE_PX) {
      return boundsFrom(cfg, module, screenW, screenH, 0, 0);
    }
    if (panelW < MIN_VISIBLE_PX || panelH < MIN_VISIBLE_PX) {
      return boundsFrom(cfg, module, screenW, screenH, 0, 0);
    }
    // Anchor to the reference box so the frame stays fixed while the size glides.
    int rw = Math.max(panelW, anim.referenceW);
    int rh = Math.max(panelH, anim.referenceH);
    return anchored(cfg, module, screenW, screenH, panelW, panelH, rw, rh);
  }

  /** Drop animation state for modules not in {@code activeIds}. */
  public void retainOnly(Iterable<String> activeIds) {
    // Copied into a set so each lookup is constant time during removal.
    HashSet<String> keep = new HashSet<>();
    for (String id : activeIds) {
      keep.add(id);
    }
    Iterator<Map.Entry<String, SizeAnim>> it = states.entrySet().iterator();
    while (it.hasNext()) {
      if (!keep.contains(it.next().getKey())) {
        it.remove();
      }
    }
  }

  private static OverlayPanelLayout.PanelEntry boundsFrom(ModuleConfig cfg, OverlayModule module,
      int screenW, int screenH, int panelW, int panelH) {
    if (panelW <= 0 || panelH <= 0) {
      // Zero-size panels become a point at the configured fraction of the screen.
      int x = Math.round(cfg.x * screenW);
      int y = Math.round(cfg.y * screenH);
      return new OverlayPanelLayout.PanelEntry(module.id(), module, cfg, x, y, x, y);
    }
    return anchored(cfg, module, screenW, screenH, panelW, panelH, panelW, panelH);
  }

  /**
   * @param refW width of the stable box used for anchoring
   * @param refH height of the stable box used for anchoring
   */
  private static OverlayPanelLayout.PanelEntry anchored(ModuleConfig cfg, OverlayModule module,
      int screenW, int screenH, int panelW, int panelH, int refW, int refH) {
    // A saved placed size, when positive, overrides the box used for anchoring.
    int pw = cfg.placedW > 0 ? Math.round(cfg.placedW) : refW;
    int ph = cfg.placedH > 0 ? Math.round(cfg.placedH) : refH;
    int baseX = Mth.clamp(Math.round(cfg.x * screenW), 0, Math.max(0, screenW - pw));
    int baseY = Mth.clamp(Math.round(cfg.y * screenH), 0, Math.max(0, screenH - ph));
    float anchorX = anchor(baseX + pw / 2f, screenW);
    float anchorY = anchor(baseY + ph / 2f, screenH);
    int dockX = cfg.extraInt("anchorX", -1);
    int dockY = cfg.extraInt("anchorY", -1);
    if (dockX >= 0) {
      // Dock values 0, 1 and 2 map to left or top, centre and right or bottom; negative means
      // none.
      anchorX = dockX / 2f;
    }
    if (dockY >= 0) {
      anchorY = dockY / 2f;
    }
    // Anchor 0 pins the left edge and 1 the right; e.g. pw 100, panelW 60, anchor 0.5 gives x
    // baseX + 20.
    int x = baseX + Math.round((pw - panelW) * anchorX);
    int y = baseY + Math.round((ph - panelH) * anchorY);
    // Keeps the panel on screen; if it is wider than the screen it pins to 0.
    x = Math.max(0, Math.min(x, Math.max(0, screenW - panelW)));
    y = Math.max(0, Math.min(y, Math.max(0, screenH - panelH)));
    return new OverlayPanelLayout.PanelEntry(module.id(), module, cfg, x, y, x + panelW, y + panelH);
  }

  static float anchor(float center, int screen) {
    // Thirds of the screen: a centre in the left third anchors 0, in the right third 1, otherwise
    // 0.5.
    return center < screen / 3f ? 0f : (center > screen * 2f / 3f ? 1f : 0.5f);
  }

  private static final class SizeAnim {
    final AnimFloat width;
    final AnimFloat height;
    boolean wasEmpty;
    /** Stable reference size for anchoring during the resize glide. */
    int referenceW;
    int referenceH;

    SizeAnim(float w, float h) {
      this.referenceW = (int) w;
      this.referenceH = (int) h;
      this.width = new AnimFloat(w);
      this.height = new AnimFloat(h);
      // A zero-size start counts as empty.
      this.wasEmpty = w <= 0f && h <= 0f;
    }
  }
}
