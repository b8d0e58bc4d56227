/*
 * Tracks two eased values per widget, hover and a press pop, and turns them into a scale-and-lift
 * transform around the widget's center. update sets the hover target and ticks both values once
 * per UiMotion frame. pushTransform restores values from MotionMemory on its first use for a
 * rectangle, saves them on every call, and pushes a matrix that popTransform must pop with the
 * same flag.
 */
package dorneno.ddrx.client.ui.animation;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

import dorneno.ddrx.client.render.ColorUtil;

/**
 * Shared hover / press / release motion for interactive widgets.
 */
public final class WidgetHoverMotion {

    private final AnimFloat hover = new AnimFloat(0.0f);
    private final AnimFloat press = new AnimFloat(0.0f);
    private int lastTickFrame = -1;
    private boolean restored;

    public void update(final boolean hovered, final boolean motionEnabled) {
        // With motion off, hover jumps to its end state and any press pop is cancelled
        // immediately.
        if (!motionEnabled) {
            this.hover.snap(hovered ? 1.0f : 0.0f);
            this.press.snap(0.0f);
            return;
        }

        this.hover.setTarget(hovered ? 1.0f : 0.0f);

        // Advance each animator at most once per render frame.
        final int frame = UiMotion.frameId();
        // On the very first update, hover snaps to the current state, so a widget created under
        // the cursor starts already hovered instead of easing in.
        if (this.lastTickFrame == -1) {
            this.hover.snap(hovered ? 1.0f : 0.0f);
        }
        if (this.lastTickFrame != frame) {
            this.lastTickFrame = frame;
            this.hover.tickUnchecked(UiMotion.HOVER_SPEED);
            this.press.tickUnchecked(UiMotion.PRESS_SPEED);
        }
    }

    public void press() {
        // Kick the temporary pop immediately; it eases back to rest over later updates.
        this.press.snap(1.0f);
        this.press.setTarget(0.0f);
    }

    public float progress() {
        return this.hover.get();
    }

    public float pressProgress() {
        return this.press.get();
    }

    public boolean pushTransform(final GuiGraphicsExtractor gfx,
                                 final int x1,
                                 final int y1,
                                 final int x2,
                                 final int y2,
                                 final boolean motionEnabled) {
        if (!motionEnabled) {
            return false;
        }
        // Resume a prior value after a same-rect rebuild instead of
        // re-springing from zero.
        if (!this.restored) {
            this.restored = true;
            final float[] remembered = MotionMemory.recall("hover", x1, y1, x2, y2);
            // Exactly two values are expected, matching the hover and press pair stored just
            // below.
            if (remembered != null && remembered.length == 2) {
                this.hover.snap(remembered[0]);
                this.press.snap(remembered[1]);
                this.press.setTarget(0.0f);
            }
        }
        MotionMemory.remember("hover", x1, y1, x2, y2, this.hover.get(), this.press.get());

        final float h = UiMotion.smoothStep(this.hover.get());
        final float p = this.press.get();
        // When both values are essentially at rest, no matrix is pushed and the caller gets false.
        if (h < 0.001f && p < 0.001f) {
            return false;
        }

        final float cx = (x1 + x2) * 0.5f;
        final float cy = (y1 + y2) * 0.5f;
        // Scale the pop down for larger controls so the growth stays a few pixels.
        final float size = Math.max(1.0f, Math.max(x2 - x1, y2 - y1));
        // For a 200-pixel control, grow is min(0.03, 0.0175) = 0.0175, which is about 3.5 px of
        // growth, and squeeze is min(0.05, 0.02) = 0.02. A 40-pixel control keeps the full 0.03
        // and 0.05.
        final float grow = Math.min(UiMotion.HOVER_SCALE, 3.5f / size);
        final float squeeze = Math.min(UiMotion.PRESS_SCALE, 4.0f / size);
        final float scale = 1.0f + h * grow - p * squeeze;

        gfx.pose().pushMatrix();
        gfx.pose().translate(cx, cy);
        gfx.pose().scale(scale, scale);
        // The upward lift is multiplied by (1 - p), so a full press cancels the hover lift while
        // the squeeze is applied.
        gfx.pose().translate(-cx, -cy + h * UiMotion.HOVER_LIFT * (1.0f - p));
        return true;
    }

    public void popTransform(final GuiGraphicsExtractor gfx, final boolean pushed) {
        if (pushed) {
            gfx.pose().popMatrix();
        }
    }

    /** Raises a fill color's alpha slightly when hovered. */
    public static int brightenOnHover(final int fillColor, final float hoverProgress) {
        // Alpha rises by 18, capped at 255, and only up to 35% of that rise is blended in. For
        // example, alpha 100 at full hover ends at about 106.
        if (hoverProgress <= 0.0f) {
            return fillColor;
        }
        final int lifted = ColorUtil.withAlpha(
                fillColor, Math.min(255, ARGB.alpha(fillColor) + 18));
        return ColorUtil.lerpArgb(fillColor, lifted, hoverProgress * 0.35f);
    }
}
