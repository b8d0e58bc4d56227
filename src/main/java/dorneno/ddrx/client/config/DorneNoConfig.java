package dorneno.ddrx.client.config;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class DorneNoConfig {
    /** Background blur; off by default. */
    public boolean blurEnabled = false;
    /**
     * A missing field reads as 0, so older files count as the oldest revision and every migration
     * runs.
     */
    public int uiDesignRevision = 0;
    public UiTheme uiTheme = UiTheme.CLEAR;
    /** Base colour of {@link UiTheme#CUSTOM}. */
    public int uiThemeCustomColor = 0x553A7BD5;
    /** {@link dorneno.ddrx.client.config.DorneNoLanguage} code; {@code auto} follows Minecraft. */
    public String uiLanguage = "auto";
    public PreviewBackdrop previewBackdrop = PreviewBackdrop.SCENE;
    public List<Integer> recentColors = new ArrayList<>();
    public boolean waypointDefaultsApplied = false;
    public boolean overlayAnimationsEnabled = true;
    public boolean uiAnimationsEnabled = true;
    public boolean titleBackgroundBlur = true;
    public boolean pauseMenuBlur = true;
    /** Whether the one-time keybind repair has run. */
    public boolean keybindSdlRepairDone = false;
    public List<String> worldOrder = new ArrayList<>();
    /**
     * Magnetic adjacents – overlays in the same layer snap together and move as a group.
     * On by default.
     */
    public boolean connectAdjacentOverlays = true;
    /**
     * When an overlay is "snapped" as a superimposition, give it its own frosted
     * light-chrome and an accent outline so it reads as clearly distinct. On by default.
     */
    public boolean differentStyleOverride = true;
    /**
     * Momentary snap guides shown while dragging an overlay.
     * On by default.
     */
    public boolean overlaySnapGuides = true;
    /** Revision guard for overlay-default migrations, separate from {@link #uiDesignRevision}. */
    public int overlayDefaultsRevision = 0;
    /** When true, the original pause-menu layout is kept and the inventory-style replacement is disabled. */
    public boolean useClassicPauseScreen = false;
    /** CloudClient-transfer loop video path; empty for the default. */
    public String cloudClientReadyVideoPath = "";
    /** Whether the CloudClient transfer loop video plays on the menu screens too. */
    public boolean cloudClientVideoOnMenus = true;
    /** Saved window mode to restore after fullscreen; empty means nothing to restore. */
    public String savedFullscreenMode = "";
    /** The render style stamped on every HUD overlay; {@link OverlayStylePreset#CUSTOM} is a per-overlay mix. */
    public OverlayStylePreset overlayStylePreset = OverlayStylePreset.CUSTOM;
    public Map<String, ModuleConfig> modules = new LinkedHashMap<>();

    public ModuleConfig moduleConfig(String moduleId) {
        // The default is built only when the id is absent; a stored entry keeps its own position.
        return modules.computeIfAbsent(moduleId, id -> {
            ModuleConfig cfg = new ModuleConfig();
            cfg.frostedTheme = UiTheme.CLEAR;
            Minecraft client = Minecraft.getInstance();
            Window window = client == null ? null : client.getWindow();
            // Without a window, 427x240 is used; the minimums stop small windows pushing defaults
            // off screen.
            float screenW = window == null ? 427f : Math.max(320, window.getGuiScaledWidth());
            float screenH = window == null ? 240f : Math.max(240, window.getGuiScaledHeight());
            switch (id) {
                case "waypoints" -> cfg.enabled = true;
                case "minimap" -> {
                    // Example: on a 427-wide screen x = 1 - 116/427 ≈ 0.728, so the minimap's left
                    // edge sits 116 pixels from the right.
                    cfg.x = 1.0f - 116f / screenW;
                    cfg.y = 0.03f;
                }
                case "block_indicator" -> {
                    cfg.x = 0.02f;
                    cfg.y = 0.4f;
                }
                case "usage" -> {
                    cfg.x = 0.02f;
                    cfg.y = 0.65f;
                }
                case "direction_info" -> {
                    cfg.x = 0.5f - 111f / screenW;
                    cfg.y = 126f / screenH;
                }
                case "get_direction" -> {
                    cfg.x = 0.5f - 32f / screenW;
                    cfg.y = 62f / screenH;
                }
                case "compass" -> {
                    // Compass width follows the screen but stays in 120 to 220, e.g. 427 - 264 =
                    // 163.
                    int w = (int) Mth.clamp(screenW - 264f, 120f, 220f);
                    cfg.setExtra("width", w);
                    // Centres the compass with 6 extra pixels on each side, e.g. width 163 gives x
                    // = 0.5 - 87.5/427 ≈ 0.295.
                    cfg.x = 0.5f - (w / 2f + 6f) / screenW;
                    cfg.y = 0.02f;
                }
                default -> {
                }
            }
            return cfg;
        });
    }
}
