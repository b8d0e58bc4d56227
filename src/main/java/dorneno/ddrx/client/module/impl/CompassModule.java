/*
 * Draws a horizontal compass tape. Each frame it eases a stored heading toward the player's yaw,
 * then lays out 5° ticks, direction letters and waypoints in the current dimension within a
 * configurable visible angle around the tape's center. Pixels per degree come from the clamped
 * width divided by the span, and ticks fade out near both ends along a smoothstep curve. The
 * heading and the last frame time are the only state kept between frames, so the easing relies on
 * extractRenderState being called once per frame.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.SmoothSurface;
import dorneno.ddrx.client.ui.IconAtlas;

public final class CompassModule extends OverlayModule {

    // Smoothed heading, eased towards the player's view direction every frame.
    private float heading;
    /**
     * Nanosecond timestamp of the previous frame; zero means nothing has been drawn yet and forces
     * the heading to snap.
     */
    private long lastFrame;

    public CompassModule() {
        super("compass");
    }

    @Override
    public Component displayName() {
        return Component.literal("Compass");
    }

    @Override
    public Component description() {
        return Component.literal("Smooth heading, degrees and waypoints in the current dimension.");
    }

    @Override
    public ModuleSize measure(Font f, ModuleConfig c) {
        // The 5px height difference matches the upward shift applied to the tape when it is
        // top-aligned.
        return new ModuleSize(Mth.clamp(c.extraInt("width", 220), 120, 360),
                c.extraBoolean("topAligned", true) ? 33 : 38);
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(new ColorSlot("ticks", Component.literal("Scale"), 0xFFCAD8E6),
                new ColorSlot("heading", Component.literal("Heading"), 0xFF7EB8FF));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font f, int x, int y, ModuleConfig c) {
        Minecraft mc = Minecraft.getInstance();
        float yaw = mc.player == null ? 0f : mc.player.getYRot();
        long now = System.nanoTime();
        // After a gap of more than half a second, the heading snaps to the view instead of
        // sweeping across a stale difference.
        if (lastFrame == 0 || now - lastFrame > 500_000_000L) {
            heading = yaw;
        } else {
            double dt = (now - lastFrame) / 1E09;
            // This easing does not depend on frame rate and moves along the shortest angular
            // difference. At 60 fps dt is about 0.0167s, so each frame closes 1 - e^-0.4, roughly
            // 33% of the remaining gap.
            heading += Mth.wrapDegrees(yaw - heading) * (float) (1 - Math.exp(-dt * 24));
        }
        lastFrame = now;

        if (c.extraBoolean("topAligned", true)) {
            // Top alignment moves the tape 5px up.
            y -= 5;
        }

        int width = measure(f, c).width();
        int middle = x + width / 2;
        float span = Mth.clamp(c.extraInt("span", 120), 60, 240);
        // The defaults of 220px over 120° give about 1.83 px per degree.
        float px = width / span;
        float half = span / 2f;
        int ticks = c.textColor("ticks", 0xFFCAD8E6);
        int accent = c.textColor("heading", 0xFF7EB8FF);
        boolean german = mc.options.languageCode.startsWith("de");

        float base = middle - heading * px;
        int baseInt = (int) Math.floor(base);
        g.pose().pushMatrix();
        // Only the fractional part of the base offset is applied as a translation, so integer
        // fills slide by sub-pixel amounts.
        g.pose().translate(base - baseInt, 0);
        String[] names = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        for (int d = 0; d < 360; d += 5) {
            float relative = Mth.wrapDegrees(d - heading);
            if (Math.abs(relative) > half) continue;
            // heading + relative is the tick's own fixed angle, so its rounded pixel offset stays
            // put as the view turns and the ticks keep even spacing. The motion comes only from
            // baseInt and the translation.
            int tx = baseInt + Math.round((heading + relative) * px);
            float fade = edgeFade(Math.abs(relative) / half);
            if (fade <= 0.02f) continue;
            boolean cardinal = d % 90 == 0;
            boolean major = d % 45 == 0;
            boolean medium = d % 15 == 0;
            // Ticks at multiples of 45° start highest and those at 15° lower, with the rest
            // lowest; all of them end at y + 25.
            int top = y + (major ? 17 : medium ? 20 : 22);
            g.fill(tx, top, tx + 1, y + 25, fadeColor(ticks, fade * (major ? 1f : medium ? .75f : .45f)));
            if (major) {
                // Yaw 0 faces south, so index 0 is S and d = 180 maps to N.
                String label = names[d / 45];
                // German labels use O for east, so NE becomes NO.
                if (german) label = label.replace('E', 'O');
                // Only north (d = 180) gets the accent color.
                int color = d == 180 ? accent : ticks;
                float strength = cardinal ? 1f : .7f;
                color = fadeColor(color, fade * strength);
                // Labels whose faded alpha drops below 8 are skipped.
                if (color >>> 24 >= 8) OverlayText.draw(g, f, label, tx - f.width(label) / 2, y + 5, color, c);
            }
        }
        g.pose().popMatrix();

        if (c.extraBoolean("waypoints", true)) {
            for (Waypoint w : WaypointStore.currentDimension()) {
                float delta = Mth.wrapDegrees(NavigationState.bearing(w) - heading);
                if (Math.abs(delta) > half) continue;
                // Waypoints are drawn outside the translated pose, so their position is rounded
                // directly from the center.
                int tx = Math.round(middle + delta * px);
                int color = w.color(0f);
                float fade = edgeFade(Math.abs(delta) / half);
                // A faint outer halo at 25% alpha sits under a solid inner dot.
                SmoothSurface.fill(g, tx - 4, y - 1, tx + 5, y + 8, 4, fadeColor(color, .25f * fade), CornerMask.ALL);
                SmoothSurface.fill(g, tx - 2, y + 1, tx + 3, y + 6, 2, fadeColor(color, fade), CornerMask.ALL);
            }
        }

        // Falls back to a drawn triangle when the icon draw reports false.
        if (!IconAtlas.draw(g, "caret_down", middle - 4, y + 11, 9, accent)) {
            drawTriangle(g, middle, y + 14, 4, accent);
        }
        g.fill(middle, y + 17, middle + 1, y + 26, accent);

        if (c.extraBoolean("degrees", true)) {
            // Adding 180 turns yaw into a bearing from north: yaw -90 (facing east) gives 90°.
            String label = Math.floorMod(Math.round(heading + 180f), 360) + "°";
            OverlayText.draw(g, f, label, middle - f.width(label) / 2 + 1, y + 28, ticks, c);
        }
    }

    /**
     * Draws a downward-pointing triangle. Row 0 spans 2 * half + 1 pixels, and each row narrows by
     * one pixel per side down to a single pixel at row half.
     */
    private static void drawTriangle(GuiGraphicsExtractor g, int cx, int top, int half, int color) {
        for (int row = 0; row <= half; row++) {
            int w = half - row;
            g.fill(cx - w, top + row, cx + w + 1, top + row + 1, color);
        }
    }

    /**
     * Smoothstep fade of t = distance / half span: it stays at 1 up to t = 0.6 and reaches 0 at 1.
     * For example, t = 0.8 gives k = 0.5 and a fade of 0.5.
     */
    private static float edgeFade(float t) {
        float k = Math.max(0f, Math.min(1f, (t - .6f) / .4f));
        return 1f - k * k * (3f - 2f * k);
    }

    /**
     * Scales only the alpha byte by f clamped to 0..1 and keeps the RGB; alpha 255 with f = 0.5
     * gives 128.
     */
    private static int fadeColor(int argb, float f) {
        int a = Math.round((argb >>> 24 & 255) * Math.max(0f, Math.min(1f, f)));
        return a << 24 | argb & 0xFFFFFF;
    }

    @Override
    public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
        // These keys, defaults and ranges match the extras and clamps read in measure and
        // extractRenderState.
        ModuleSettings.toggle(h, c, "topAligned", "Align to top edge", true);
        ModuleSettings.number(h, c, "width", "Width", 220, 120, 360);
        ModuleSettings.number(h, c, "span", "Visible angle", 120, 60, 240);
        ModuleSettings.toggle(h, c, "degrees", "Degrees", true);
        ModuleSettings.toggle(h, c, "waypoints", "Waypoints", true);
    }
}
