/*
 * Draws the turn-by-turn navigation card for the active waypoint, in a full or compact height. Its
 * colours and switches come from the "get_direction" module config, not from the config passed in.
 * Each render pass asks Maneuvers for the next maneuver and debounces its type through stable().
 * drawIcon reads that method's previous and changedAt fields to crossfade icons. The pass then
 * draws the frosted rounded card, the distance and instruction, an optional eased direction arrow
 * and, in full size, a summary line of destination, remaining distance, ETA and arrival time.
 * Without a target the card is hidden except in the editor screens, where fixed sample values fill
 * it.
 */
package dorneno.ddrx.client.module.impl;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.LanguageSwitcher;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.DorneNoLanguage;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.navigation.Maneuvers;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.RouteFinder;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.MapArrow;
import dorneno.ddrx.client.render.SmoothShapes;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.IconAtlas;
import dorneno.ddrx.client.ui.UiPalette;

public final class DirectionInfoModule extends OverlayModule {
    /**
     * Full card width; the reported size subtracts PAD on each side, e.g. 222 - 8 = 214, and
     * rendering shifts back out by 4.
     */
    private static final int W = 222;
    /**
     * Icon crossfade length in nanoseconds (220 ms).
     */
    private static final long ICON_FADE = 220_000_000L;
    /**
     * How long, in nanoseconds (400 ms), a new maneuver type must persist before the card switches
     * to it.
     */
    private static final long TYPE_HOLD = 400_000_000L;

    /**
     * Debounce and animation state kept across frames: the displayed type, the one fading out, a
     * candidate type with its start time, and the smoothed arrow angle with its last frame time.
     */
    private Maneuvers.Type shown = Maneuvers.Type.STRAIGHT;
    private Maneuvers.Type previous = null;
    private Maneuvers.Type pending = null;
    private long changedAt;
    private long pendingSince;
    private float arrowAngle;
    private long arrowFrame;

    private static final int PAD = 4;
    /** Default banner colour (translucent). */
    public static final int DEFAULT_CARD = 0xE01F8A4C;

    public DirectionInfoModule() {
        super("direction_info");
    }

    @Override
    public boolean isShownInBrowser() {
        return false;
    }

    @Override
    public String settingsOwner() {
        return "get_direction";
    }

    @Override
    public boolean usesPanelBackground() {
        return false;
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.direction.info_name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.direction.info_description");
    }

    private boolean preview() {
        Screen s = Minecraft.getInstance().gui.screen();
        return s instanceof OverlayEditorScreen || s instanceof ModuleDetailScreen;
    }

    /**
     * Always the directions config, which is why the cfg argument is not used for colours or
     * switches.
     */
    private static ModuleConfig settings() {
        return ConfigManager.get().moduleConfig("get_direction");
    }

    private static boolean compact() {
        return settings().extraBoolean("cardCompact", false);
    }

    public static boolean arrowInCard() {
        return settings().extraBoolean("cardArrow", true);
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        // Zero size hides the module when there is no target outside the editor screens; otherwise
        // the height is 58 - 8 = 50, or 32 when compact.
        if (NavigationState.target() == null && !preview()) return new ModuleSize(0, 0);
        return new ModuleSize(W - 2 * PAD, (compact() ? 40 : 58) - 2 * PAD);
    }

    /** The banner colour from the directions settings. */
    private static int cardColor() {
        return settings().textColor("banner", DEFAULT_CARD);
    }

    private static int textColor() {
        // Alpha is forced opaque so the card text never fades with the configured colour.
        return settings().textColor("cardText", 0xFFFFFFFF) | 0xFF000000;
    }

    /**
     * A new type must be reported on successive calls for at least TYPE_HOLD before it replaces
     * shown. A different type in between restarts the timer, and seeing shown again cancels the
     * candidate. LEFT reported at 0 s and again at 0.45 s switches on the second call.
     */
    private Maneuvers.Type stable(Maneuvers.Type now) {
        long t = System.nanoTime();
        if (now == shown) {
            pending = null;
            return shown;
        }
        if (now != pending) {
            pending = now;
            pendingSince = t;
            return shown;
        }
        if (t - pendingSince >= TYPE_HOLD) {
            previous = shown;
            shown = now;
            changedAt = t;
            pending = null;
        }
        return shown;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font font, int rawX, int rawY, ModuleConfig cfg) {
        Waypoint target = NavigationState.target();
        if (target == null && !preview()) return;
        // Undoes the inset that measure reported, so the card is drawn at its padded outer corner.
        int x = rawX - 4;
        int y = rawY - 4;
        ModuleConfig settings = settings();

        Minecraft mc = Minecraft.getInstance();
        Maneuvers.Maneuver maneuver = target == null
                ? new Maneuvers.Maneuver(Maneuvers.Type.LEFT, 120)
                : Maneuvers.next(mc.player);
        Maneuvers.Type type = stable(maneuver.type());

        int color = cardColor();
        int text = textColor();
        boolean small = compact();
        int w = W;
        int h = small ? 40 : 58;
        int topH = 40;

        // The pane carries the configured colour's RGB at its alpha (at least 0.15),
        // with a frosted backdrop while it is translucent.
        float alpha = Math.max(0.15F, (color >>> 24) / 255.0F);
        // The configured alpha 0xE0 gives 224 / 255 ≈ 0.88, so alpha8 is 224 << 24; the 0.15 floor
        // keeps a fully transparent setting visible.
        int alpha8 = Math.round(255.0F * alpha) << 24;
        // Soft shadow one pixel right and two down, its darkness scaled with the card alpha.
        GlassPanel.fillRounded(g, x + 1, y + 2, x + w + 1, y + h + 2, 9, Math.round(56.0F * alpha) << 24);
        if (alpha < 0.995F) {
            FrostedGpu.submit(g, x, y, x + w, y + h, 9, CornerMask.ALL,
                    UiPalette.moduleBackdropParams(), UiPalette.moduleBackdropSheen());
        }
        GlassPanel.fillRounded(g, x, y, x + w, y + h, 9, alpha8 | (color & 0x00FFFFFF));
        if (!small) {
            // The lower info strip uses a darkened shade of the configured colour.
            int strip = ColorUtil.lerpArgb(color | 0xFF000000, 0xFF000000, 0.28F) & 0x00FFFFFF;
            GlassPanel.fillRounded(g, x, y + topH - 1, x + w, y + h, 9,
                    alpha8 | strip,
                    new CornerMask(false, false, true, true));
        }
        // The 28 px icon box is centred in the 40 px top band: (40 - 28) / 2 = 6.
        drawIcon(g, x + 7, y + (topH - 28) / 2, type);

        int tx = x + 42;
        // Arrival within 4 blocks drops the distance, and the instruction alone is drawn at mid
        // height.
        String distance = type == Maneuvers.Type.ARRIVE && maneuver.distance() < 4
                ? "" : distance(maneuver.distance());
        Component txt = Component.translatable("dorneno.direction.maneuver." + type.key);

        // The distance is drawn larger than the instruction line below it.
        int textW = w - 80;
        if (!distance.isEmpty()) {
            g.pose().pushMatrix();
            g.pose().translate(tx, y + 7);
            g.pose().scale(1.25F, 1.25F);
            g.text(font, distance, 0, 0, text, true);
            g.pose().popMatrix();
            g.text(font, font.plainSubstrByWidth(txt.getString(), textW),
                    tx, y + 21, (text & 0x00FFFFFF) | 0xEA000000, true);
        } else {
            g.text(font, font.plainSubstrByWidth(txt.getString(), textW),
                    tx, y + 15, text, true);
        }

        if (arrowInCard()) drawArrow(g, x + w - 20, y + topH / 2, target);
        if (small) return;

        StringBuilder line = new StringBuilder();
        if (settings.extraBoolean("cardDestination", true)) {
            line.append(target == null ? Component.translatable("dorneno.direction.destination").getString()
                    : target.name).append("  ·  ");
        }
        // The preview distance of 1240 shows as "1.2 km" ("1,2 km" in German).
        double remaining = target == null ? 1240 : NavigationState.travelDistance(target);
        line.append(distance(remaining)).append("  ·  ")
                .append(target == null ? "4m 10s" : NavigationState.eta());
        if (settings.extraBoolean("cardArrival", true)) {
            double seconds = target == null ? 250 : RouteFinder.etaSeconds(target);
            // Arrival time is shown only for estimates between zero and 172800 seconds, i.e. under
            // 48 hours.
            if (seconds > 0 && seconds < 172800) {
                // An estimate of 250 s at 10:00:00 gives 10:04:10, shown as "10:04".
                String clock = LocalTime.now().plusSeconds(Math.round(seconds))
                        .format(DateTimeFormatter.ofPattern("HH:mm"));
                line.append("  ·  ").append(Component.translatable("dorneno.direction.arrival", clock).getString());
            }
        }
        g.text(font, font.plainSubstrByWidth(line.toString(), w - 16),
                x + 8, y + topH + 5, (text & 0x00FFFFFF) | 0xE6000000, false);
    }

    private void drawIcon(GuiGraphicsExtractor g, int x, int y, Maneuvers.Type type) {
        GlassPanel.fillRounded(g, x - 1, y - 1, x + 29, y + 29, 7, 0x2EFFFFFF);
        // p runs from 0 to 1 over ICON_FADE and e eases it out as 1 - (1 - p)²; at p = 0.5, e =
        // 0.75.
        float p = Math.min(1, (System.nanoTime() - changedAt) / (float) ICON_FADE);
        float e = 1 - (1 - p) * (1 - p);
        // The old icon fades out while sliding up 6 px and is skipped once its alpha is 4 or less;
        // the new icon fades in while rising from 6 px below.
        if (previous != null && p < 1) {
            int oldA = Math.round(255 * (1 - e));
            if (oldA > 4) icon(g, previous, x + 3, y + 3 - Math.round(6 * e), oldA);
        }
        int a = previous == null || p >= 1 ? 255 : Math.round(255 * e);
        icon(g, type, x + 3, y + 3 + (previous == null || p >= 1 ? 0 : Math.round(6 * (1 - e))), a);
    }

    private static void icon(GuiGraphicsExtractor g, Maneuvers.Type type, int x, int y, int alpha) {
        int argb = (alpha << 24) | 0x00FFFFFF;
        // When the atlas cannot draw the icon, a map arrow pointing down stands in, centred in the
        // same 22 px box.
        if (!IconAtlas.draw(g, type.icon, x, y, 22, argb)) {
            MapArrow.draw(g, x + 11, y + 11, 180, argb, 2f);
        }
    }

    private void drawArrow(GuiGraphicsExtractor g, int cx, int cy, Waypoint target) {
        float target2 = target == null ? 35 : NavigationState.relative(target);
        long now = System.nanoTime();
        // Snaps on the first frame or after a half-second gap; otherwise eases toward the target
        // at rate 14 per second. wrapDegrees takes the short way, so 350 to 10 turns +20 degrees,
        // and a 16 ms frame covers about 20% of the gap.
        if (arrowFrame == 0 || now - arrowFrame > 500_000_000L) arrowAngle = target2;
        else arrowAngle += Mth.wrapDegrees(target2 - arrowAngle)
                * (float) (1 - Math.exp(-((now - arrowFrame) / 1_000_000_000.0) * 14));
        arrowFrame = now;
        GlassPanel.fillRounded(g, cx - 14, cy - 14, cx + 14, cy + 14, 14, 0x2EFFFFFF);
        SmoothShapes.drawRoundedTriangle(g, cx, cy + 0.5F, 9, arrowAngle, textColor(), 0, true);
    }

    /**
     * Below 1000 blocks the value is rounded metres (999.6 gives "1000 m"); below 10000 it is
     * kilometres with one decimal, above that whole kilometres. German swaps the decimal point for
     * a comma, e.g. "1,2 km".
     */
    public static String distance(double blocks) {
        boolean german = LanguageSwitcher.effective(Minecraft.getInstance()) == DorneNoLanguage.GERMAN;
        if (!german) return blocks < 1000 ? Math.round(blocks) + " m"
                : String.format(Locale.ROOT, blocks < 10000 ? "%.1f km" : "%.0f km", blocks / 1000);
        if (blocks < 1000) return Math.round(blocks) + " m";
        String number = String.format(Locale.ROOT, blocks < 10000 ? "%.1f" : "%.0f", blocks / 1000);
        return number.replace('.', ',') + " km";
    }
}
