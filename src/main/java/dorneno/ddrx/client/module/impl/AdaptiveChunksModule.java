/*
 * Runs a per-tick controller that lowers or raises a soft chunk view distance so the measured
 * frame rate stays near a configured target. tick checks world presence, enablement and
 * availability, and switches FrameTimeSampler on or off. It starts a session by loading the
 * current render distance into the static AdaptiveViewDistance, then waits through settle, warm-up
 * and a full sampling window before evaluate judges a snapshot. evaluate sheds one or two chunks
 * when the average, the 1% low or the stutter ratio falls short, and adds one chunk when all of
 * them show headroom. applySoftDistance restarts the window and a settle period after each
 * accepted change. buildExtraSettings writes the same config keys that the getters below read back
 * with clamping.
 */
package dorneno.ddrx.client.module.impl;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.compat.renderdistance.RenderDistanceCompat;
import dorneno.ddrx.client.compat.renderdistance.RenderDistanceCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.module.impl.adaptivechunks.AdaptiveViewDistance;
import dorneno.ddrx.client.module.impl.adaptivechunks.FrameTimeSampler;
import dorneno.ddrx.client.ui.widget.GlassSlider;

/**
 * Adaptive Chunks — view-distance control. Picks a chunk count in [Min, Max] where your target FPS
 * holds (see {@link AdaptiveViewDistance}), with a warm-up window before FPS is judged.
 *
 * <p><b>Not a HUD element:</b> this module has no overlay widget; it is configured through its
 * extra settings rows.
 */
public final class AdaptiveChunksModule extends OverlayModule {

    /**
     * Passed to the base module constructor; the translation keys below reuse the same segment.
     */
    public static final String ID = "adaptive_chunks";

    /**
     * Fallback chunk bounds when the config has no min_chunks or max_chunks; both are later
     * clamped to the compat layer's vanilla range.
     */
    public static final int DEFAULT_MIN_CHUNKS = 4;
    public static final int DEFAULT_MAX_CHUNKS = 16;
    public static final int DEFAULT_TARGET_FPS = 120;
    /**
     * Fallback for min_one_percent, clamped to 15..300 by onePercentFloor.
     */
    public static final int DEFAULT_ONE_PERCENT = 80;
    public static final int DEFAULT_TOLERANCE = 15;

    /** Average FPS / 1% lows are judged over this full window (ticks). */
    private static final int WINDOW_TICKS = 20 * 20;
    /** After each confirmed change, ignore FPS while the chunk world settles (ticks). */
    private static final int SETTLE_TICKS = 12 * 20;
    /** Warm-up after the session starts before judging FPS at all (ticks). */
    private static final int WARMUP_TICKS = 8 * 20;
    /** Minimum gap between repeat warnings for the same (min, target) limitation (ticks). ~3 min. */
    private static final int TOAST_COOLDOWN_TICKS = 180 * 20;
    /** After a decrease, hold off increases — don't chase the region that keeps causing dips. */
    private static final int INCREASE_HOLD_TICKS = 20 * 20;
    /** Stutter ratio at or above this counts as too many dips: it triggers a decrease and blocks growth. */
    private static final double STUTTER_SOFT = 0.06;
    /** A stutter ratio this high sheds chunks in a bigger step. */
    private static final double STUTTER_HARD = 0.14;
    /** Largest number of chunks shed per bad window. */
    private static final int MAX_STEP = 2;

    /** Distinct toast slot so warnings replace each other instead of stacking. */
    private static final SystemToast.SystemToastId TOAST_ID = new SystemToast.SystemToastId(10_000L);

    /**
     * Counts live-play ticks toward WINDOW_TICKS; zeroed on pause, on each applied change, on each
     * evaluation and on session reset.
     */
    private int windowTicks;
    /**
     * Counts down from SETTLE_TICKS after an accepted change; while above zero, tick returns
     * before warm-up or window counting.
     */
    private int settleTicks;
    /**
     * Counts up to WARMUP_TICKS once per session, and only advances on ticks that are playing and
     * not settling.
     */
    private int warmupTicks;
    /**
     * Decremented on every tick before the active check, so the cooldown also runs out while the
     * module is inactive.
     */
    private int toastCooldown;
    /**
     * Decremented only on ticks past settle and warm-up, so the hold is measured in judged play
     * time.
     */
    private int increaseHoldTicks;
    private boolean sessionStarted;
    /**
     * -1 means no toast has been shown; resetSession leaves these untouched, so the cooldown
     * outlives a session.
     */
    private int lastToastMin = -1;
    private int lastToastTarget = -1;

    public AdaptiveChunksModule() {
        super(ID);
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.adaptive_chunks.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.adaptive_chunks.description");
    }

    @Override
    public ModuleAvailability availability() {
        // Both conditions are required: a compat layer that reports support but is the fallback
        // still makes the module unavailable.
        if (RenderDistanceCompats.get().isSupported() && !RenderDistanceCompats.isUsingFallback()) {
            return ModuleAvailability.AVAILABLE;
        }
        return ModuleAvailability.unavailable(Component.translatable("dorneno.module.unavailable.version"));
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        // Zero size because the module draws nothing.
        return new ModuleSize(0, 0);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
        // No HUD presence.
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        ModuleConfig cfg = config();
        boolean inWorld = mc.level != null && mc.player != null;
        // playing additionally requires no open screen or overlay, so menus pause sampling without
        // ending the session.
        boolean playing = inWorld && mc.gui.screen() == null && mc.gui.overlay() == null;
        boolean active = cfg.enabled && availability().isAvailable() && inWorld;

        // Frame sampling runs only while the controller could act on it.
        FrameTimeSampler.setEnabled(active && playing);
        if (toastCooldown > 0) --toastCooldown;

        // Resetting on every inactive tick puts the view distance back under normal control and
        // forces a fresh capture on return.
        if (!active) { resetSession(); return; }

        RenderDistanceCompat rd = RenderDistanceCompats.get();
        int min = minChunks(cfg, rd);
        int max = maxChunks(cfg, rd);
        int vanilla = rd.getRenderDistance();

        // Bounds are re-synced every tick, so slider edits apply without restarting the session.
        AdaptiveViewDistance.syncBounds(min, max, vanilla);
        AdaptiveViewDistance.setActive(true);

        if (!sessionStarted) {
            // Session start: the target begins at the current render distance clamped into [min,
            // ceiling], e.g. vanilla 12, min 4, ceiling 10 gives 10.
            AdaptiveViewDistance.captureLoadedDistance(vanilla);
            AdaptiveViewDistance.setTarget(clamp(vanilla, min, AdaptiveViewDistance.ceiling()));
            sessionStarted = true;
            warmupTicks = 0;
        }

        if (!playing) {
            // Frames from a paused stretch are cut off and the window restarts, but the session
            // and its target are kept.
            FrameTimeSampler.markGap();
            windowTicks = 0;
            return;
        }

        // Waits on both the module's own settle counter and AdaptiveViewDistance's own settling
        // state.
        if (AdaptiveViewDistance.settling() || settleTicks > 0) {
            if (settleTicks > 0) --settleTicks;
            return;
        }

        if (warmupTicks < WARMUP_TICKS) { ++warmupTicks; return; }

        if (increaseHoldTicks > 0) --increaseHoldTicks;
        // With WINDOW_TICKS = 400, an evaluation happens at most once per 400 counted ticks, about
        // 20 seconds at 20 ticks per second.
        if (++windowTicks < WINDOW_TICKS) return;
        windowTicks = 0;

        FrameTimeSampler.Stats stats = FrameTimeSampler.snapshot();
        // The window is already zeroed, so an unusable snapshot costs a full extra window before
        // the next judgement.
        if (!stats.usable()) return;

        evaluate(mc, cfg, rd, stats, min, max);
    }

    private void evaluate(Minecraft mc, ModuleConfig cfg, RenderDistanceCompat rd,
                          FrameTimeSampler.Stats stats, int min, int max) {
        int target = effectiveTargetFps(mc, cfg);
        int band = tolerance(cfg);
        // 1% low below 15 is a slideshow, not a figure worth asking for.
        int floor = Math.min(onePercentFloor(cfg), Math.max(15, target - band));
        // Target at our own FPS cap: headroom judged at the cap, not at an unreachable +band.
        boolean capped = fpsCap(mc) > 0 && target >= fpsCap(mc);

        int current = AdaptiveViewDistance.target();
        int workingMax = AdaptiveViewDistance.ceiling();

        boolean tooLowAvg = stats.avgFps() < target - band;
        boolean tooLow1p = stats.onePercentLowFps() < floor;
        boolean tooManyStutters = stats.stutterRatio() >= STUTTER_SOFT;
        boolean tooLow = tooLowAvg || tooLow1p || tooManyStutters;
        // At a cap of 60 with target 60, headroom needs avg >= 58.2; uncapped at target 120 and
        // band 15, it needs avg > 135.
        boolean tooHighAvg = capped ? stats.avgFps() >= target * 0.97 : stats.avgFps() > target + band;
        // With floor 80 and band 15, the 1% low must exceed 95.
        boolean onePercentHeadroom = stats.onePercentLowFps() > floor + band;
        // Growth needs all three signals at once, while a single failing signal is enough to
        // shrink.
        boolean tooHigh = tooHighAvg && onePercentHeadroom && stats.stutterRatio() < STUTTER_SOFT;

        DorneNo.LOGGER.debug("[AdaptiveChunks] avg={}.{} 1%={}.{} stutters={}% rd={}/{} target={}±{} floor={}",
                (int) stats.avgFps(), fraction(stats.avgFps()), (int) stats.onePercentLowFps(), fraction(stats.onePercentLowFps()),
                (int) Math.round(stats.stutterRatio() * 100), current, vanillaCeiling(rd), target, band, floor);

        if (tooLow) {
            // Already at the minimum, so a shortfall only produces the warning and the distance
            // stays unchanged.
            if (current <= min) {
                showFloorToast(mc, cfg, min, target);
                return; // at floor — nothing more to do than tell the player
            }
            // Cascade: soft ±1 when mildly under, a bigger step when clearly under.
            int step = (stats.avgFps() < target - band * 2 || stats.stutterRatio() >= STUTTER_HARD) ? MAX_STEP : 1;
            // The step never goes below min, e.g. current 5, min 4, step 2 gives 4.
            int next = Math.max(min, current - step);
            if (next != current) {
                // The logged reason is chosen by priority: 1% lows first, then stutters, then
                // average.
                applySoftDistance(next, tooLow1p ? "1% lows" : tooManyStutters ? "micro-stutters" : "avg fps");
                // The hold is set whenever next differs from current, whether or not setTarget
                // accepted the value.
                increaseHoldTicks = INCREASE_HOLD_TICKS;
            }
        } else if (tooHigh && increaseHoldTicks == 0 && current < workingMax) {
            applySoftDistance(current + 1, "headroom");
        }
    }

    private void applySoftDistance(int chunks, String reason) {
        int before = AdaptiveViewDistance.target();
        // When the target is rejected, nothing else happens: no settle, no window reset and no log
        // entry.
        if (!AdaptiveViewDistance.setTarget(chunks)) return;
        // Settling and a sampler gap keep frames rendered at the old distance out of the next
        // window.
        settleTicks = SETTLE_TICKS;
        windowTicks = 0;
        FrameTimeSampler.markGap();
        DiagnosticsLog.note("Adaptive Chunks: " + before + " → " + chunks + " (" + reason + ", soft)");
        DorneNo.LOGGER.info("[AdaptiveChunks] soft view {} → {} ({})", before, chunks, reason);
    }

    /** Warning: the target is unreachable even at the minimum view distance. Repeat warnings
     * for the same limitation are cooled down so the user isn't nagged. */
    private void showFloorToast(Minecraft mc, ModuleConfig cfg, int min, int target) {
        // Suppression requires a running cooldown and the same min and target, so changing either
        // setting shows the toast again at once.
        if (toastCooldown > 0 && lastToastMin == min && lastToastTarget == target) return;
        toastCooldown = TOAST_COOLDOWN_TICKS;
        lastToastMin = min;
        lastToastTarget = target;

        Component title = Component.translatable("dorneno.module.adaptive_chunks.toast.title", Branding.displayName());
        Component body;
        // The message body is chosen from the detected render backends, with the Sodium-only text
        // taking precedence.
        if (RenderBackendProbe.hasSodium() && !RenderBackendProbe.hasVulkan() && !RenderBackendProbe.hasIris()) {
            body = Component.translatable("dorneno.module.adaptive_chunks.toast.body_sodium", target, min);
        } else if (RenderBackendProbe.hasSodium() || RenderBackendProbe.hasVulkan()) {
            body = Component.translatable("dorneno.module.adaptive_chunks.toast.body", target, min);
        } else {
            body = Component.translatable("dorneno.module.adaptive_chunks.toast.body_vanilla", target, min);
        }
        // The fixed TOAST_ID makes a repeat warning update the visible toast instead of adding
        // another one.
        SystemToast.addOrUpdate(mc.gui.toastManager(), TOAST_ID, title, body);
        DiagnosticsLog.note("Adaptive Chunks: target " + target + " FPS not reachable at " + min + " chunks");
    }

    private void resetSession() {
        windowTicks = 0;
        settleTicks = 0;
        warmupTicks = 0;
        increaseHoldTicks = 0;
        sessionStarted = false;
        AdaptiveViewDistance.setActive(false);
        FrameTimeSampler.markGap();
    }

    /** Current render distance as reported by the compat layer. */
    private static int vanillaCeiling(RenderDistanceCompat rd) {
        return rd.getRenderDistance();
    }

    /** The operative FPS target: the configured target, never above the player's own FPS cap. */
    private static int effectiveTargetFps(Minecraft mc, ModuleConfig cfg) {
        // Same 30..360 range as the target slider.
        int wanted = clamp(cfg.extraInt("target_fps", DEFAULT_TARGET_FPS), 30, 360);
        int cap = fpsCap(mc);
        return cap > 0 ? Math.min(wanted, cap) : wanted;
    }

    private static int fpsCap(Minecraft mc) {
        try {
            // A limit between 1 and 259 is taken as the cap directly.
            int limit = mc.options.framerateLimit().get();
            if (limit > 0 && limit < 260) return limit;
            // Without vsync, a limit of 260 or above means no cap, which is signalled by 0.
            if (!Boolean.TRUE.equals(mc.options.enableVsync().get())) return 0;
            // 260+ means "uncapped", but a vsynced monitor caps FPS at its refresh rate.
            int hz = mc.getWindow().getRefreshRate();
            // Example: limit 260, vsync on, 144 Hz gives 144; refresh rates outside 30..500 count
            // as no cap.
            return (hz >= 30 && hz <= 500) ? hz : 0;
        } catch (RuntimeException | LinkageError e) {
            // Any failure reading options or the window is treated as no cap.
            return 0;
        }
    }

    private static int minChunks(ModuleConfig c, RenderDistanceCompat rd) {
        // Both keys are clamped and the smaller one is returned, so swapped settings (min 20, max
        // 8) yield min 8 here and max 20 in maxChunks.
        int lo = clamp(c.extraInt("min_chunks", DEFAULT_MIN_CHUNKS), rd.vanillaMin(), rd.vanillaMax());
        int hi = clamp(c.extraInt("max_chunks", DEFAULT_MAX_CHUNKS), rd.vanillaMin(), rd.vanillaMax());
        return Math.min(lo, hi);
    }

    private static int maxChunks(ModuleConfig c, RenderDistanceCompat rd) {
        int lo = clamp(c.extraInt("min_chunks", DEFAULT_MIN_CHUNKS), rd.vanillaMin(), rd.vanillaMax());
        int hi = clamp(c.extraInt("max_chunks", DEFAULT_MAX_CHUNKS), rd.vanillaMin(), rd.vanillaMax());
        return Math.max(lo, hi);
    }

    /** The configured 1% low FPS floor. */
    private static int onePercentFloor(ModuleConfig c) {
        return clamp(c.extraInt("min_one_percent", DEFAULT_ONE_PERCENT), 15, 300);
    }

    private static int tolerance(ModuleConfig c) {
        // Tolerance is kept to 10..20, matching the slider range.
        return clamp(c.extraInt("tolerance", DEFAULT_TOLERANCE), 10, 20);
    }

    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }

    /**
     * Returns the first decimal digit for the debug log, e.g. 72.3 gives 3; abs keeps it unsigned
     * for negative input.
     */
    private static int fraction(double avg) { return Math.abs((int) Math.round((avg - (int) avg) * 10)); }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        RenderDistanceCompat rd = RenderDistanceCompats.get();
        int vmin = rd.vanillaMin();
        int vmax = rd.vanillaMax();
        int wh = host.widgetHeight();

        host.section(Component.translatable("dorneno.module.adaptive_chunks.section.range"));
        int minY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.adaptive_chunks.min_chunks"), minY);
        // Integer steps over the compat layer's vanilla range; the initial value comes from
        // minChunks, so an inverted pair is shown swapped.
        GlassSlider minSlider = host.addRow(new GlassSlider(host.rowX(), minY, host.rowWidth(), wh,
                vmin, vmax, 1.0, minChunks(cfg, rd),
                v -> Component.translatable("dorneno.module.adaptive_chunks.chunks_value", v.intValue()),
                v -> cfg.setExtra("min_chunks", (int) v)));
        minSlider.setTooltip(Tooltip.create(Component.translatable("dorneno.module.adaptive_chunks.min_chunks.tooltip")));

        int maxY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.adaptive_chunks.max_chunks"), maxY);
        GlassSlider maxSlider = host.addRow(new GlassSlider(host.rowX(), maxY, host.rowWidth(), wh,
                vmin, vmax, 1.0, maxChunks(cfg, rd),
                v -> Component.translatable("dorneno.module.adaptive_chunks.chunks_value", v.intValue()),
                v -> cfg.setExtra("max_chunks", (int) v)));
        maxSlider.setTooltip(Tooltip.create(Component.translatable("dorneno.module.adaptive_chunks.max_chunks.tooltip")));

        host.section(Component.translatable("dorneno.module.adaptive_chunks.section.target"));
        int fpsY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.adaptive_chunks.target_fps"), fpsY);
        // The 30..360 range in steps of 5 matches the clamp in effectiveTargetFps.
        GlassSlider fpsSlider = host.addRow(new GlassSlider(host.rowX(), fpsY, host.rowWidth(), wh,
                30.0, 360.0, 5.0, clamp(cfg.extraInt("target_fps", DEFAULT_TARGET_FPS), 30, 360),
                v -> Component.literal(v.intValue() + " FPS"), v -> cfg.setExtra("target_fps", (int) v)));
        fpsSlider.setTooltip(Tooltip.create(Component.translatable("dorneno.module.adaptive_chunks.target_fps.tooltip")));

        int lowY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.adaptive_chunks.min_one_percent"), lowY);
        // The 15..300 range matches onePercentFloor's clamp.
        GlassSlider lowSlider = host.addRow(new GlassSlider(host.rowX(), lowY, host.rowWidth(), wh,
                15.0, 300.0, 5.0, onePercentFloor(cfg),
                v -> Component.literal(v.intValue() + " FPS"), v -> cfg.setExtra("min_one_percent", (int) v)));
        lowSlider.setTooltip(Tooltip.create(Component.translatable("dorneno.module.adaptive_chunks.min_one_percent.tooltip")));

        int tolY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.adaptive_chunks.tolerance"), tolY);
        // No tooltip is attached to this row, unlike the rows above it.
        host.addRow(new GlassSlider(host.rowX(), tolY, host.rowWidth(), wh,
                10.0, 20.0, 1.0, tolerance(cfg),
                v -> Component.translatable("dorneno.module.adaptive_chunks.tolerance_value", v.intValue()),
                v -> cfg.setExtra("tolerance", (int) v)));
    }
}
