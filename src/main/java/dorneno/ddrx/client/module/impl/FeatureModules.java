/*
 * Supplies the feature modules that the module system lists but never draws as HUD elements, each
 * declaring its colour slots, availability checks and the rows of its own settings page. Every
 * settings row reads its starting value from the module's config when the page is built and writes
 * changes straight back into that config, so a button that changes several values asks the open
 * detail screen to rebuild its rows. Two modules draw a fixed-size preview box that is sized only
 * while the detail screen is open, and both derive that preview purely from config values.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.features.NewFeatures;
import dorneno.ddrx.client.features.WorldLook;
import dorneno.ddrx.client.gui.KeyCaptureScreen;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.visual.ColorGrade;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.platform.Platform;

/**
 * The feature modules. Each entry owns its own settings page.
 */
public final class FeatureModules {
    /**
     * Holder for the nested module classes only, so it cannot be instantiated.
     */
    private FeatureModules() {}

    /** Shared behaviour: none of these are HUD elements. */
    private abstract static class Feature extends OverlayModule {
        /**
         * Translation-key fragment: both the name and the description keys are built from it.
         */
        private final String key;
        Feature(String id, String key) { super(id); this.key = key; }

        @Override public boolean isHudElement() { return false; }

        /**
         * For example, key "mob_overlay" resolves to "dorneno.module.mob_overlay.name".
         */
        @Override public Component displayName() {
            return Component.translatable("dorneno.module." + key + ".name");
        }

        @Override public Component description() {
            return Component.translatable("dorneno.module." + key + ".description");
        }

        /**
         * A zero size and an empty render step keep these modules from taking space or drawing
         * anything as overlays, unless a subclass overrides them as the preview modules do.
         */
        @Override public ModuleSize measure(Font font, ModuleConfig cfg) { return new ModuleSize(0, 0); }

        @Override public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {}

        /** A whole-number slider. */
        static void slider(SettingsRowHost h, ModuleConfig c, String key, String label, int min, int max, int def, String unit) {
            // The slider steps by 1 and stores the rounded int under the given key, starting from
            // the stored value or def. Its label gets the integer with the unit appended, so 12
            // with " m" becomes the argument "12 m".
            h.addRow(new GlassSlider(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(), min, max, 1,
                    c.extraInt(key, def), v -> Component.translatable(label, v.intValue() + unit), v -> c.setExtra(key, (int) Math.round(v))));
        }
    }

    /**
     * Entity highlighting settings with an outline colour and a fill colour.
     */
    public static final class MobOverlay extends Feature {
        public MobOverlay() { super("mob_overlay", "mob_overlay"); }

        @Override public List<ColorSlot> colorSlots() {
            return List.of(
                    new ColorSlot("outline", Component.translatable("dorneno.module.mob_overlay.color"), 0xFFFFFFFF),
                    new ColorSlot("fill", Component.translatable("dorneno.module.mob_overlay.fill_color"), 0x55FF5AC8, true));
        }

        @Override public boolean showsColorSlotsInDetail() { return true; }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            ModuleSettings.toggle(h, c, "outline", Component.translatable("dorneno.module.mob_overlay.outline"), true);
            ModuleSettings.toggle(h, c, "fill", Component.translatable("dorneno.module.mob_overlay.fill"), false);
            ModuleSettings.toggle(h, c, "hitReach", Component.translatable("dorneno.module.mob_overlay.hit_reach"), true);
            // This condition is checked only while the rows are built, so the range slider (3 to
            // 48, default 12) appears only when hitReach was already off; a change to the toggle
            // shows up only after the page is rebuilt.
            if (!c.extraBoolean("hitReach", true)) {
                slider(h, c, "range", "dorneno.module.mob_overlay.range", 3, 48, 12, " m");
            }
            ModuleSettings.toggle(h, c, "players", Component.translatable("dorneno.module.mob_overlay.players"), true);
            ModuleSettings.toggle(h, c, "hostileOnly", Component.translatable("dorneno.module.mob_overlay.hostile_only"), false);
        }
    }

    public static final class HitParticles extends Feature {
        public HitParticles() { super("hit_particles", "hit_particles"); }

        @Override public List<ColorSlot> colorSlots() {
            return List.of(new ColorSlot("particle", Component.translatable("dorneno.module.hit_particles.color"), 0xFFFF5A3C));
        }

        @Override public boolean showsColorSlotsInDetail() { return true; }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            // The options come from the NewFeatures lists, and each option's label key ends with
            // the option value itself.
            ModuleSettings.choice(h, c, "type", Component.translatable("dorneno.module.hit_particles.type"),
                    NewFeatures.PARTICLE_TYPES, v -> Component.translatable("dorneno.module.hit_particles.type." + v));
            ModuleSettings.choice(h, c, "animation", Component.translatable("dorneno.module.hit_particles.animation"),
                    NewFeatures.PARTICLE_ANIMATIONS, v -> Component.translatable("dorneno.module.hit_particles.animation." + v));
            // Particle count from 1 to 60, default 16, shown with no unit.
            slider(h, c, "amount", "dorneno.module.hit_particles.amount", 1, 60, 16, "");
            ModuleSettings.toggle(h, c, "tinted", Component.translatable("dorneno.module.hit_particles.tinted"), true);
            ModuleSettings.toggle(h, c, "rainbow", Component.translatable("dorneno.module.hit_particles.rainbow"), false);
            h.note(Component.translatable("dorneno.module.hit_particles.hint"));
        }
    }

    public static final class HitColor extends Feature {
        public HitColor() { super("hit_color", "hit_color"); }

        /**
         * A single colour slot, and the page holds nothing more than a hint note.
         */
        @Override public List<ColorSlot> colorSlots() {
            return List.of(new ColorSlot("hit", Component.translatable("dorneno.module.hit_color.color"), 0x4DFF0000, true));
        }

        @Override public boolean showsColorSlotsInDetail() { return true; }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            h.note(Component.translatable("dorneno.module.hit_color.hint"));
        }
    }

    public static final class HitIndicator extends Feature {
        public HitIndicator() { super("hit_indicator", "hit_indicator"); }

        @Override public List<ColorSlot> colorSlots() {
            return List.of(
                    new ColorSlot("text", Component.translatable("dorneno.module.hit_indicator.color"), 0xFFFF3B3B, true),
                    new ColorSlot("other", Component.translatable("dorneno.module.hit_indicator.other_color"), 0xFFFFA040, true));
        }

        @Override public boolean showsColorSlotsInDetail() { return true; }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            // Stored as a whole percentage from 50 to 300, with 100 as the default.
            slider(h, c, "size", "dorneno.module.hit_indicator.size", 50, 300, 100, "%");
            ModuleSettings.toggle(h, c, "healthBar", Component.translatable("dorneno.module.hit_indicator.health_bar"), true);
            ModuleSettings.toggle(h, c, "otherDamage", Component.translatable("dorneno.module.hit_indicator.other_damage"), true);
        }
    }

    public static final class DamageIndicator extends Feature {
        public DamageIndicator() { super("damage_indicator", "damage_indicator"); }

        @Override public List<ColorSlot> colorSlots() {
            return List.of(new ColorSlot("indicator", Component.translatable("dorneno.module.damage_indicator.color"), 0xD0FF2A2A, true));
        }

        @Override public boolean showsColorSlotsInDetail() { return true; }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            slider(h, c, "radius", "dorneno.module.damage_indicator.radius", 20, 120, 42, " px");
            // The value is kept as an int in tenths and shown divided by 10 with one decimal, so
            // the default 15 reads "1.5" and the range runs from "0.5" to "4.0". Locale.ROOT keeps
            // the decimal separator a dot.
            h.addRow(new GlassSlider(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(), 5, 40, 1,
                    c.extraInt("duration", 15),
                    v -> Component.translatable("dorneno.module.damage_indicator.duration", String.format(Locale.ROOT, "%.1f", v.intValue() / 10f)),
                    v -> c.setExtra("duration", (int) Math.round(v))));
        }
    }

    /** Global colour grading — saturation, brightness, contrast, warmth and vignette (see {@link ColorGrade}). */
    public static final class VisualSettings extends Feature {
        public VisualSettings() { super("visual_settings", "visual_settings"); }

        /**
         * The checks run in a fixed order and the first one that fails supplies the reason:
         * version support first, then the render backend probe, then any failure that ColorGrade
         * has recorded.
         */
        @Override public ModuleAvailability availability() {
            if (!ColorGrade.versionSupported()) {
                return ModuleAvailability.unavailable(Component.translatable("dorneno.module.unavailable.version"));
            }
            if (!RenderBackendProbe.supportsMotionBlur()) {
                return ModuleAvailability.unavailable(RenderBackendProbe.unavailableReason());
            }
            // The failure text is shown as a literal string, not a translation key.
            if (ColorGrade.failureReason() != null) {
                return ModuleAvailability.unavailable(Component.literal(
                        ColorGrade.failureReason()));
            }
            return ModuleAvailability.AVAILABLE;
        }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            // Each default here must match the value the reset button writes below, or a reset
            // would not give the same state as a fresh config.
            slider(h, c, "saturation", "dorneno.module.visual_settings.saturation", 0, 200, 100, " %");
            slider(h, c, "brightness", "dorneno.module.visual_settings.brightness", -50, 50, 0, "");
            slider(h, c, "contrast", "dorneno.module.visual_settings.contrast", 50, 150, 100, " %");
            slider(h, c, "warmth", "dorneno.module.visual_settings.warmth", -50, 50, 0, "");
            slider(h, c, "vignette", "dorneno.module.visual_settings.vignette", 0, 100, 0, " %");
            // The reset writes the slider defaults straight into the config. The sliders still
            // hold the values they were built with, which is why the page is reloaded next.
            h.addRow(new PillButton(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
                    Component.translatable("dorneno.module.visual_settings.reset"), () -> {
                c.setExtra("saturation", 100);
                c.setExtra("brightness", 0);
                c.setExtra("contrast", 100);
                c.setExtra("warmth", 0);
                c.setExtra("vignette", 0);
                // The rebuild happens only when the current screen is a ModuleDetailScreen; on any
                // other screen only the config changes.
                if (Minecraft.getInstance().gui.screen()
                        instanceof ModuleDetailScreen detail) detail.reloadSettingsRows();
            }));
            h.note(Component.translatable("dorneno.module.visual_settings.hint"));
        }
    }

    public static final class CustomF3 extends Feature {
        public CustomF3() { super("custom_f3", "custom_f3"); }

        /**
         * Three plain toggles and a hint; the module draws no preview.
         */
        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            ModuleSettings.toggle(h, c, "animation", Component.translatable("dorneno.module.custom_f3.animation"), true);
            ModuleSettings.toggle(h, c, "simple", Component.translatable("dorneno.module.custom_f3.simple"), false);
            ModuleSettings.toggle(h, c, "treasureHint", Component.translatable("dorneno.module.custom_f3.treasure"), true);
            h.note(Component.translatable("dorneno.module.custom_f3.hint"));
        }
    }

    /**
     * Shared scaffold for feature modules that preview themselves inside the detail screen: the
     * preview box is only measured while that screen is open, is not positionable and draws its
     * own background instead of the panel's.
     */
    private abstract static class PreviewFeature extends Feature {
        /**
         * Size of the preview box in pixels, used both for measuring and for every drawing offset,
         * so changing it moves the sky, bar and text layouts as well.
         */
        static final int PW = 168;
        static final int PH = 78;

        PreviewFeature(String id, String key) { super(id, key); }

        @Override public boolean showsDetailPreview() { return true; }

        @Override public boolean isPositionable() { return false; }

        @Override public boolean usesPanelBackground() { return false; }

        /**
         * Reports 168x78 only while a ModuleDetailScreen is the current screen and 0x0 on any
         * other screen, so the preview never takes up overlay space elsewhere.
         */
        @Override public ModuleSize measure(Font font, ModuleConfig cfg) {
            return Minecraft.getInstance().gui.screen() instanceof ModuleDetailScreen
                    ? new ModuleSize(PW, PH) : new ModuleSize(0, 0);
        }

        /** Some settings (a preset's pill row) need the page rebuilt after they write into the config. */
        static void reloadRows() {
            // Does nothing when no detail screen is open, for example when a setting changes from
            // somewhere else.
            if (Minecraft.getInstance().gui.screen()
                    instanceof ModuleDetailScreen detail) {
                detail.reloadSettingsRows();
            }
        }
    }

    /**
     * A chosen time of day; this page previews the sky, sun and moon for it.
     */
    public static final class DayNight extends PreviewFeature {
        /** Dawn, noon, dusk, midnight. */
        private static final int[][] PRESETS = {{0, 0}, {6000, 1}, {12000, 2}, {18000, 3}};
        /**
         * Parallel to PRESETS by index; each entry names the translation key of a preset button.
         * Only the first column of PRESETS, the time, is read in this class.
         */
        private static final String[] PRESET_KEYS = {"sunrise", "noon", "sunset", "midnight"};

        public DayNight() { super("day_night", "day_night"); }

        @Override public void extractRenderState(GuiGraphicsExtractor g, Font font, int x, int y, ModuleConfig c) {
            // floorMod wraps any stored value into 0..23999, even a negative one; for example,
            // -100 becomes 23900.
            int time = Math.floorMod(c.extraInt("time", 6000), 24000);
            // 0 at dawn, 90° at noon, 180° at dusk — the sun's real path across the day.
            double a = (time / 24000.0) * Math.PI * 2;
            float h = (float) Math.sin(a); // day factor: >0 above the horizon

            // Sky: a vertical gradient (zenith → horizon glow) that warms up towards dawn/dusk.
            float day = Math.max(0, Math.min(1, h * 2.5f + 0.5f));
            // dusk is 1 when the sun sits on the horizon (h = 0) and reaches 0 once |h| is 0.25 or
            // more. At time 0, h = 0, so day = 0.5 and dusk = 1; at 6000, h = 1, so day = 1 and
            // dusk = 0.
            float dusk = Math.max(0, 1 - Math.abs(h) * 4);
            // The zenith blends from the night colour to the day colour by day. The horizon then
            // blends its own day/night colour towards the glow colour by up to 85% of dusk.
            int zenith = ColorUtil.lerpArgb(0xFF0A0F24, 0xFF3F7FE8, day);
            int horizon = ColorUtil.lerpArgb(ColorUtil.lerpArgb(0xFF1A2342, 0xFFA8CCF6, day), 0xFFFF9248, dusk * 0.85f);

            // The rounded fill with the zenith colour gives the box its corners, and the gradient
            // drawn over it stops 6 px short of the top so that those corners stay visible.
            GlassPanel.fillRounded(g, x, y, x + PW, y + PH, 8, zenith);
            g.fillGradient(x, y + 6, x + PW, y + PH - 16, zenith, horizon);
            int cx = x + PW / 2;
            // The bottom 16 px of the box hold the ground, the clock text and the clip line for
            // the sun and moon.
            int horizonY = y + PH - 16;

            // Sun and moon ride the same arc, a half-day apart; both are clipped at the horizon.
            int r = 52;
            // The arc is 132 px wide and 52 px tall. At time 0 the sun sits at cx - 66 on the
            // horizon; at 6000 it is at cx, 52 px above it.
            int sunX = cx - (int) Math.round(Math.cos(a) * 66);
            int sunY = horizonY - (int) Math.round(Math.sin(a) * r);
            int moonX = cx + (int) Math.round(Math.cos(a) * 66);
            // The moon mirrors the sun through the centre, so while the sun is up the moon lies
            // below horizonY and the scissor hides it.
            int moonY = horizonY + (int) Math.round(Math.sin(a) * r);
            // The scissor ends at horizonY, so a body below the horizon is cut off instead of
            // drawing over the ground.
            UiScissor.enable(g, x, y, x + PW, horizonY);
            GlassPanel.fillCircle(g, sunX - 7, sunY - 7, sunX + 7, sunY + 7, 0xFFFFE07A);
            GlassPanel.fillCircle(g, moonX - 5, moonY - 5, moonX + 5, moonY + 5, 0xFFE4E9F2);
            g.disableScissor();

            // Stars fade in as the sun sets, out as it rises.
            if (day < 0.4f) {
                // Alpha grows linearly as day drops below 0.4: day 0.2 gives 100, and day 0 gives
                // the maximum of 200.
                int alpha = Math.round(((0.4f - day) / 0.4f) * 200);
                for (int i = 0; i < 14; i++) {
                    // The star positions are fixed multiples wrapped by modulo, so the same 14
                    // points appear in every frame; x wraps within 152 px and y within 44 px of
                    // the top inset.
                    int sx = x + 8 + (i * 53) % (PW - 16);
                    int sy = y + 8 + (i * 29) % 44;
                    g.fill(sx, sy, sx + 1, sy + 1, (alpha << 24) | 0xFFFFFF);
                }
            }

            // Ground plane.
            int ground = ColorUtil.lerpArgb(0xFF1E3A1E, 0xFF4F8F3A, day);
            // Only the bottom corners are rounded, so the ground joins the sky flat along the
            // horizon.
            GlassPanel.fillRounded(g, x, horizonY, x + PW, y + PH, 8, ground, new CornerMask(false, false, true, true));

            String text = WorldLook.clock(time);
            // Right-aligned with an 8 px margin by subtracting the text's measured width.
            g.text(font, text, x + PW - 8 - font.width(text), y + PH - 12, 0xFFFFFFFF, true);
        }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            // The slider covers 0 to 23900 in steps of 100 and labels each value with the clock
            // text for that time.
            h.addRow(new GlassSlider(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(), 0, 23900, 100,
                    c.extraInt("time", 6000),
                    v -> Component.translatable("dorneno.module.day_night.time",
                            WorldLook.clock((int) Math.round(v))),
                    v -> c.setExtra("time", (int) Math.round(v))));
            int gap = 4;
            // Two buttons share a row: with a row width of 200, each is 98 px wide and the second
            // starts 102 px from the row's left edge.
            int w = (h.rowWidth() - gap) / 2;
            int y = 0;
            for (int i = 0; i < PRESETS.length; i++) {
                int time = PRESETS[i][0];
                // Only even indices ask for a new row, and the odd button after each one reuses
                // that y, so the four presets fill two rows.
                if (i % 2 == 0) {
                    y = h.nextRowY();
                }
                h.addRow(new PillButton(h.rowX() + (i % 2) * (w + gap), y, w, h.widgetHeight(),
                        Component.translatable("dorneno.module.day_night." + PRESET_KEYS[i]), () -> {
                    // The time is copied into a local per iteration, so each button keeps its own
                    // preset. Reloading the rows moves the time slider to the new value.
                    c.setExtra("time", time);
                    reloadRows();
                }));
            }
            h.note(Component.translatable("dorneno.module.day_night.hint"));
        }
    }

    public static final class SnowyLeaves extends Feature {
        public SnowyLeaves() { super("snowy_leaves", "snowy_leaves"); }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            // Amount from 20 to 100 percent, 85 by default.
            slider(h, c, "amount", "dorneno.module.snowy_leaves.amount", 20, 100, 85, " %");
            h.note(Component.translatable("dorneno.module.snowy_leaves.hint"));
        }
    }

    public static final class MojangScreen extends PreviewFeature {
        public MojangScreen() { super("mojang_screen", "mojang_screen"); }

        @Override public List<ColorSlot> colorSlots() {
            // A background colour slot created through ColorSlot.area and a separate text colour
            // slot.
            return List.of(
                    ColorSlot.area("background", Component.translatable("dorneno.module.mojang_screen.color"), 0xFFEF323D),
                    new ColorSlot("text", Component.translatable("dorneno.module.mojang_screen.text_color"), 0xFFFFFFFF));
        }

        @Override public boolean showsColorSlotsInDetail() { return true; }

        /**
         * Previews the loading screen. The background colour is the configurable part; the text
         * follows the gradient's brightness while the auto toggle is on, otherwise its own colour.
         */
        @Override public void extractRenderState(GuiGraphicsExtractor g, Font font, int x, int y, ModuleConfig c) {
            int[] grad = WorldLook.mojangGradient(c);
            // With auto text off, the high byte is forced to 0xFF, so the text stays fully opaque
            // whatever alpha the stored colour has.
            int fg = c.extraBoolean("autoText", true) ? autoForeground(grad) : c.textColor("text", 0xFFFFFFFF) | 0xFF000000;

            // The scissor keeps the three background layers inside the preview box.
            UiScissor.enable(g, x, y, x + PW, y + PH);
            GlassPanel.fillRounded(g, x, y, x + PW, y + PH, 8, grad[0]);
            g.fillGradient(x, y + 8, x + PW, y + PH - 8, grad[0], grad[1]);
            // The bottom strip repeats the rounded corners in the gradient's end colour, because
            // the gradient above stops 8 px short of each edge.
            GlassPanel.fillRounded(g, x, y + PH - 8, x + PW, y + PH, 8, grad[1], new CornerMask(false, false, true, true));
            g.disableScissor();

            // The two-word wordmark, the first word scaled up.
            String top = "MOJANG";
            g.pose().pushMatrix();
            // The translation moves the origin to the box centre, 10 px up, before scaling by 1.6.
            // The top word is then drawn at -width/2 in scaled space, which keeps it centred.
            g.pose().translate(x + PW / 2f, y + PH / 2f - 10);
            g.pose().scale(1.6f, 1.6f);
            g.text(font, top, -font.width(top) / 2, -4, fg, false);
            g.pose().popMatrix();
            String bottom = "STUDIOS";
            // The second word is drawn unscaled and centred by half its measured width, just below
            // the box's middle.
            g.text(font, bottom, x + PW / 2 - font.width(bottom) / 2, y + PH / 2 + 2, fg, false);

            // The loading bar along the bottom edge.
            int bx1 = x + 24;
            // The bar is inset 24 px on each side, which makes it 120 px wide at the current box
            // size; the four fills that follow draw its 1 px frame, 6 px tall.
            int bx2 = x + PW - 24;
            int by = y + PH - 16;
            g.fill(bx1, by, bx2, by + 1, fg);
            g.fill(bx1, by + 5, bx2, by + 6, fg);
            g.fill(bx1, by, bx1 + 1, by + 6, fg);
            g.fill(bx2 - 1, by, bx2, by + 6, fg);
            // The inner bar is filled to a fixed 70% of the space inside the frame: (120 - 4) * 7
            // / 10 = 81 px.
            int fill = (bx2 - bx1 - 4) * 7 / 10;
            g.fill(bx1 + 2, by + 2, bx1 + 2 + fill, by + 4, fg);
        }

        /** Dark or white, whichever the luminance of the gradient's midpoint asks for. */
        private static int autoForeground(int[] grad) {
            // Takes the colour halfway along the gradient and weights its red, green and blue by
            // 0.2126, 0.7152 and 0.0722, normalised to 0..1. A mid colour of pure white gives 1.0
            // and picks dark text, while black gives 0 and picks white text.
            int mid = ColorUtil.lerpArgb(grad[0], grad[1], 0.5f);
            float l = (0.2126f * ((mid >> 16) & 0xFF) + 0.7152f * ((mid >> 8) & 0xFF) + 0.0722f * (mid & 0xFF)) / 255f;
            return l > 0.62f ? 0xFF15181D : 0xFFFFFFFF;
        }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            ModuleSettings.toggle(h, c, "autoText", Component.translatable("dorneno.module.mojang_screen.auto_text"), true);
            ModuleSettings.toggle(h, c, "frosted", Component.translatable("dorneno.module.mojang_screen.frosted"), false);
            // The reset writes the default background colour, a SOLID colour mode and auto text
            // back into the config. Other stored values stay as they are, and the page is then
            // rebuilt so its toggles match.
            h.addRow(new PillButton(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
                    Component.translatable("dorneno.module.mojang_screen.reset"), () -> {
                c.setTextColor("background", 0xFFEF323D);
                c.setExtra("colorMode.background", "SOLID");
                c.setExtra("autoText", true);
                reloadRows();
            }));
            h.note(Component.translatable("dorneno.module.mojang_screen.hint"));
        }
    }

    public static final class HeldLightModule extends Feature {
        public HeldLightModule() { super("held_light", "held_light"); }

        @Override public ModuleAvailability availability() {
            // Not available alongside Embeddium or Rubidium.
            if (Platform.isModLoaded("embeddium")
                    || Platform.isModLoaded("rubidium")) {
                return ModuleAvailability.unavailable(Component.translatable("dorneno.module.unavailable.embeddium"));
            }
            return ModuleAvailability.AVAILABLE;
        }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            ModuleSettings.toggle(h, c, "others", Component.translatable("dorneno.module.held_light.others"), true);
            h.note(Component.translatable("dorneno.module.held_light.hint"));
        }
    }

    /**
     * Light-level view, toggled with the module's own key.
     */
    public static final class LightLevelsModule extends Feature {
        public LightLevelsModule() { super("light_levels", "light_levels"); }

        @Override public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
            // The label and the key button are drawn at the same row y, so only one row slot is
            // used for both.
            int y = h.nextRowY();
            h.label(Component.translatable("dorneno.module.light_levels.key"), y);
            h.addRow(new PillButton(h.rowX(), y, h.rowWidth(), h.widgetHeight(),
                    ModuleKeyBind.label(c), () -> {
                var mc = Minecraft.getInstance();
                // The current screen becomes the parent of the capture screen, and the captured
                // key or mouse button is saved into this module's config.
                mc.gui.setScreen(new KeyCaptureScreen(mc.gui.screen(),
                        (key, mouse) -> ModuleKeyBind.save(c, key, mouse)));
            }));
            ModuleSettings.toggle(h, c, "spawnableOnly", Component.translatable("dorneno.module.light_levels.spawnable_only"), false);
            // Radius from 6 to 32, default 14.
            slider(h, c, "radius", "dorneno.module.light_levels.radius", 6, 32, 14, "");
            h.note(Component.translatable("dorneno.module.light_levels.hint"));
        }
    }
}
