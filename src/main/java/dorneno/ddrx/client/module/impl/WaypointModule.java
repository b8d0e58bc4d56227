/*
 * Adds a waypoint module that draws nothing on the HUD and acts as a hotkey and a settings page.
 * tick watches a configurable "create" key and opens the waypoint editor on each fresh press.
 * buildExtraSettings lays out rows for that key, the death-waypoint options, the beam and marker
 * display options, and a button into the waypoint manager, and each row writes its value into the
 * module config under an extra key.
 */
package dorneno.ddrx.client.module.impl;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.KeyCaptureScreen;
import dorneno.ddrx.client.gui.WaypointEditorScreen;
import dorneno.ddrx.client.gui.WaypointManagerScreen;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.navigation.WaypointHudMarkers;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;

public final class WaypointModule extends OverlayModule {

    /**
     * Holds the gated key state from the previous tick, so a press is recognised only on its
     * transition from up to down.
     */
    private boolean createWasDown;

    public WaypointModule() { super("waypoints"); }

    /**
     * Not a HUD element; together with the zero size and the empty render method, the module takes
     * no space and paints nothing.
     */
    @Override public boolean isHudElement() { return false; }

    @Override public Component displayName() { return Component.translatable("dorneno.waypoints.name"); }
    @Override public Component description() { return Component.translatable("dorneno.waypoints.description"); }

    @Override public ModuleSize measure(Font f, ModuleConfig c) { return new ModuleSize(0, 0); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font f, int x, int y, ModuleConfig c) {
    }

    @Override
    public void tick() {
        ModuleConfig c = config();
        Minecraft mc = Minecraft.getInstance();
        // down needs the module enabled, the "create" key bound, no screen open and the key held;
        // because it is false while any screen is open, createWasDown also drops to false then.
        boolean down = c.enabled && ModuleKeyBind.isBound(c, "create") && mc.gui.screen() == null
            && ModuleKeyBind.isDown(c, "create");
        // Only the up-to-down transition opens the editor, so holding the key opens it once; the
        // press is ignored while the waypoint store reports it is unavailable.
        if (down && !createWasDown && WaypointStoreAccess.available()) {
            mc.gui.setScreen(new WaypointEditorScreen(null, null, false));
        }
        createWasDown = down;
    }

    /**
     * Nested helper that only forwards to WaypointStore.available().
     */
    private static final class WaypointStoreAccess {
        static boolean available() {
            return WaypointStore.available();
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
        // The label and the button share keyY so they sit on one row; the button shows the current
        // binding, and clicking it opens KeyCaptureScreen with the current screen as parent, whose
        // callback saves the captured key or mouse button under "create".
        int keyY = h.nextRowY();
        h.label(Component.translatable("dorneno.waypoints.create_key"), keyY);
        h.addRow(new PillButton(h.rowX(), keyY, h.rowWidth(), h.widgetHeight(),
            ModuleKeyBind.label(c, "create"), () -> {
                Minecraft mc = Minecraft.getInstance();
                mc.gui.setScreen(new KeyCaptureScreen(mc.gui.screen(),
                    (key, mouse) -> ModuleKeyBind.save(c, "create", key, mouse)));
            }));

        ModuleSettings.toggle(h, c, "deathWaypoint", Component.translatable("dorneno.waypoints.death_waypoint"), true);
        ModuleSettings.toggle(h, c, "deathChat", Component.translatable("dorneno.waypoints.death_chat"), true);
        // deathRadius runs from 1 to 50 in steps of 1 and defaults to 15; the slider value is cast
        // to int when stored.
        h.addRow(new GlassSlider(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
            1, 50, 1, c.extraInt("deathRadius", 15),
            v -> Component.translatable("dorneno.waypoints.death_radius", v.intValue()),
            v -> c.setExtra("deathRadius", (int) v)));
        ModuleSettings.toggle(h, c, "beams", Component.translatable("dorneno.waypoints.beams"), true);
        // beamMaxDistance runs from 0 to 4096 in steps of 64 and defaults to 0; the label shows
        // the never-hide text for 0 or less, otherwise the distance, for example 256.
        h.addRow(new GlassSlider(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
            0, 4096, 64, c.extraInt("beamMaxDistance", 0),
            v -> v.intValue() <= 0 ? Component.translatable("dorneno.waypoints.hide_never")
                : Component.translatable("dorneno.waypoints.hide_beyond", v.intValue()),
            v -> c.setExtra("beamMaxDistance", (int) v)));
        // The choices come from WaypointHudMarkers.MODES, and each choice's label key is built by
        // appending the mode value to the base key.
        ModuleSettings.choice(h, c, "hudMarkers", Component.translatable("dorneno.waypoints.hud_markers"),
            WaypointHudMarkers.MODES,
            v -> Component.translatable("dorneno.waypoints.hud_markers." + v));
        ModuleSettings.toggle(h, c, "labels", Component.translatable("dorneno.waypoints.labels"), true);

        // The manager screen gets the current screen as its parent.
        h.addRow(new PillButton(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
            Component.translatable("dorneno.waypoints.manage"), () -> {
                Minecraft mc = Minecraft.getInstance();
                mc.gui.setScreen(new WaypointManagerScreen(mc.gui.screen()));
            }));
    }
}
