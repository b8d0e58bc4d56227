/*
 * Drives per-row list animation keyed by string. enter gives each new key a start time staggered
 * within a short batch and returns eased 0..1 progress, which push/pop turn into a slide and fade
 * turns into alpha. hover keeps its own per-key value and timestamp, independent of UiMotion's
 * frame delta.
 */
package dorneno.ddrx.client.ui.animation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.render.ColorUtil;

/**
 * Staggered enters, hover interpolation, and fades for list rows.
 */
public final class ListMotion {

    private static final long ENTER_NANOS = 280_000_000L;
    private static final long STAGGER_NANOS = 28_000_000L;
    private static final int MAX_STAGGER = 10;
    private static final float SLIDE = 10.0f;
    private static final float HOVER_SPEED = 14.0f;

    private final Map<String, Long> firstSeen = new HashMap<>();
    private final Map<String, float[]> hover = new HashMap<>();
    private long batchStart;
    private int batchIndex;

    /** Call when the list contents change. */
    public void restart() {
        this.firstSeen.clear();
        this.batchStart = 0L;
        this.batchIndex = 0;
    }

    public float enter(final String key) {
        if (!UiMotion.uiMotionEnabled()) {
            return 1.0f;
        }
        final long now = System.nanoTime();
        Long seen = this.firstSeen.get(key);
        if (seen == null) {
            // New keys first seen more than 120 ms after the current batch began start a fresh
            // batch, so the stagger index restarts from zero instead of growing for rows that
            // appear later.
            if (now - this.batchStart > 120_000_000L) {
                this.batchStart = now;
                this.batchIndex = 0;
            }
            // Each new key in a batch starts 28 ms after the previous one, with the index capped
            // at 10. For example, the fourth new key starts 84 ms after now, and the eleventh and
            // later keys all start 280 ms after now.
            seen = now + Math.min(MAX_STAGGER, this.batchIndex++) * STAGGER_NANOS;
            this.firstSeen.put(key, seen);
        }
        final float t = (now - seen) / (float) ENTER_NANOS;
        // Before a staggered start time, t is negative and the row stays fully hidden at 0.
        // easeOutCubic clamps t above 1, so finished rows stay at 1.
        return t <= 0.0f ? 0.0f : UiMotion.easeOutCubic(t);
    }

    /** Push a small upward slide-in translation; pair with {@link #pop}. */
    public boolean push(final GuiGraphicsExtractor gfx, final String key) {
        final float p = enter(key);
        // Once the row is effectively fully in, no matrix is pushed, and the caller must pass the
        // returned false to pop.
        if (p >= 0.999f) {
            return false;
        }
        gfx.pose().pushMatrix();
        gfx.pose().translate(0.0f, (1.0f - p) * SLIDE);
        return true;
    }

    public static void pop(final GuiGraphicsExtractor gfx, final boolean pushed) {
        if (pushed) {
            gfx.pose().popMatrix();
        }
    }

    /** Scale a color's alpha by the row's enter progress (cheap fade without matrix). */
    public int fade(final String key, final int argb) {
        final float p = enter(key);
        if (p >= 0.999f) {
            return argb;
        }
        // Only the alpha byte is scaled by progress and the RGB bits are kept. For example, alpha
        // 200 at p 0.5 becomes 100.
        final int a = Math.round(((argb >>> 24) & 0xFF) * p);
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Smoothed 0..1 hover intensity for a row. */
    public float hover(final String key, final boolean hovered) {
        // Slot 0 is the smoothed hover value and slot 1 is the last sample time in seconds. NaN
        // marks a row that has not been sampled yet, which gives its first step a dt of 0.
        final float[] state = this.hover.computeIfAbsent(key, k -> new float[] {0.0f, Float.NaN});
        final long now = System.nanoTime();
        final float target = hovered ? 1.0f : 0.0f;
        if (!UiMotion.uiMotionEnabled()) {
            state[0] = target;
            return target;
        }
        final float last = state[1];
        // nanoTime is reduced modulo 1000 seconds before converting to float, which keeps the
        // seconds value small enough to carry millisecond detail. If it wraps, the negative
        // difference is clamped to 0 below.
        final float nowSec = (now % 1_000_000_000_000L) / 1_000_000_000.0f;
        // dt is limited to 0..0.1 s, so a long gap between calls moves the value at most 1 -
        // e^(-1.4), about 75%, of the way toward the target.
        final float dt = Float.isNaN(last) ? 0.0f : Math.max(0.0f, Math.min(0.1f, nowSec - last));
        state[1] = nowSec;
        state[0] += (target - state[0]) * (1.0f - (float) Math.exp(-HOVER_SPEED * dt));
        // Within 0.002 of the target the value snaps onto it, so rows settle exactly at 0 or 1.
        if (Math.abs(target - state[0]) < 0.002f) {
            state[0] = target;
        }
        return state[0];
    }

    /** Lerp a row background between an idle and a hot color using {@link #hover}. */
    public int hoverColor(final String key, final boolean hovered, final int idle, final int hot) {
        return ColorUtil.lerpArgb(idle, hot, hover(key, hovered));
    }
}
