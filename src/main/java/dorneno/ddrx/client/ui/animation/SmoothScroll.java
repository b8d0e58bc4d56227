/*
 * Scrolls by pixel offset. onWheel and scrollToBottom move a clamped target, and applyTarget hands
 * that target to an AnimFloat that tick eases toward it. setMaxScroll must be called with the
 * content overflow before wheel input does anything, because a max of 0 ignores the wheel.
 */
package dorneno.ddrx.client.ui.animation;

/** Pixel-offset scroller: wheel moves a target, the offset eases toward it. */
public final class SmoothScroll {

    private final AnimFloat offset = new AnimFloat(0.0f);
    private final float stepPixels;
    private float target;
    private float maxScroll;

    public SmoothScroll(final float stepPixels) {
        // Steps below 1 pixel are raised to 1, so every wheel notch moves at least one pixel.
        this.stepPixels = Math.max(1.0f, stepPixels);
    }

    public void reset() {
        this.target = 0.0f;
        this.maxScroll = 0.0f;
        this.offset.snap(0.0f);
    }

    public void setMaxScroll(final float max) {
        this.maxScroll = Math.max(0.0f, max);
        this.target = clamp(this.target);
        // If the content shrank below the current offset, the offset jumps straight to the new
        // maximum instead of easing back from past the end.
        if (this.offset.get() > this.maxScroll) {
            this.offset.snap(this.maxScroll);
        }
        applyTarget();
    }

    public void onWheel(final double scrollY) {
        if (this.maxScroll <= 0.0f) {
            return;
        }
        // Wheel input is limited to ±3 notches per event. Positive scrollY lowers the target. For
        // example, with a step of 20, an input of 5 is clamped to 3 and moves the target 60 pixels
        // toward 0.
        final double clamped = Math.max(-3.0, Math.min(3.0, scrollY));
        this.target = clamp(this.target - (float) (clamped * this.stepPixels));
        applyTarget();
    }

    public void tick() {
        this.offset.tick(20.0f);
    }

    public boolean nearBottom(final float tolerance) {
        // This is measured on the target, not the eased offset, so it reports near-bottom as soon
        // as a scroll toward the bottom is requested.
        return this.maxScroll - this.target <= tolerance;
    }

    public void scrollToBottom() {
        this.target = this.maxScroll;
        applyTarget();
    }

    public float offset() {
        return this.offset.get();
    }

    public float maxScroll() {
        return this.maxScroll;
    }

    public boolean canScroll() {
        // A half-pixel threshold treats tiny overflow from rounding as not scrollable.
        return this.maxScroll > 0.5f;
    }

    private void applyTarget() {
        this.offset.setTarget(this.target);
    }

    private float clamp(final float value) {
        return Math.max(0.0f, Math.min(this.maxScroll, value));
    }
}
