/*
 * Adapts the motion-blur compatibility interface onto MotionBlurSystem26, and every call after
 * construction forwards to it. The constructor first calls RenderBackendProbe.requireMotionBlur,
 * then throws IllegalStateException if the Blaze3D RenderPipeline class cannot be loaded.
 */
package dorneno.ddrx.client.compat.motionblur;

import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.render.motionblur.MotionBlurSystem26;

/**
 * Uses the Blaze3D RenderPipeline path for motion blur.
 */
public final class MotionBlurCompatModern implements MotionBlurCompat {

    public MotionBlurCompatModern() {
        RenderBackendProbe.requireMotionBlur();
        try {
            Class.forName("com.mojang.blaze3d.pipeline.RenderPipeline");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Motion blur RenderPipeline not present on this game version", e);
        }
    }

    @Override
    public boolean isSupported() {
        // Support is reported purely as the absence of a failure reason.
        return MotionBlurSystem26.failureReason() == null;
    }

    @Override
    public void tryInit() {
        // Initialising means the same reset as reset(), so any earlier failure or state is cleared
        // before use.
        MotionBlurSystem26.reset();
    }

    @Override
    public void reset() {
        MotionBlurSystem26.reset();
    }

    @Override
    public void applyFrame() {
        MotionBlurSystem26.applyFrame();
    }

    @Override
    public String failureReason() {
        return MotionBlurSystem26.failureReason();
    }
}
