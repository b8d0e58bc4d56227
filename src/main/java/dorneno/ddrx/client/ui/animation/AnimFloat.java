/*
 * Keeps a float that eases toward a target using exponential blending scaled by the shared frame
 * delta from UiMotion, so the approach rate does not depend on frame rate. setTarget only moves
 * the goal, snap jumps value and target together, and tick or tickUnchecked advances one step.
 */
package dorneno.ddrx.client.ui.animation;

/** Exponential smoothing toward a target value. */
public final class AnimFloat {

    private float value;
    private float target;

    public AnimFloat(final float initial) {
        this.value = initial;
        this.target = initial;
    }

    public float get() {
        return this.value;
    }

    public void setTarget(final float target) {
        this.target = target;
    }

    public void snap(final float value) {
        this.value = value;
        this.target = value;
    }

    public void tick(final float speed) {
        tickUnchecked(speed);
    }

    public void tickUnchecked(final float speed) {
        // Within 0.0005 of the target the value snaps exactly onto it. Without this it would only
        // approach the target and never reach it. isSettled uses the same threshold.
        if (Math.abs(this.target - this.value) < 0.0005f) {
            this.value = this.target;
            return;
        }
        final float dt = UiMotion.deltaSeconds();
        // The blend is 1 - e^(-speed*dt). For example, speed 20 at dt 1/60 gives about 0.28, so
        // each tick closes roughly 28% of the remaining gap.
        final float blend = 1.0f - (float) Math.exp(-speed * dt);
        this.value += (this.target - this.value) * blend;
    }

    public boolean isSettled() {
        return Math.abs(this.target - this.value) < 0.0005f;
    }
}
