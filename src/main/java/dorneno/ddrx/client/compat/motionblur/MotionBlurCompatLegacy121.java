/*
 * Applies a screen-space motion blur driven by how far the camera turned since the previous frame,
 * only while a world is loaded and no screen is open. applyFrame reads the module config, compares
 * yaw and pitch with the previous call's angles and time, turns the change into a clamped UV
 * offset, and passes it with the strength to WorldPostEffectsLegacy.apply through the shader's
 * Params uniform. The angle and timestamp fields carry state from one applyFrame call to the next.
 * A RuntimeException or LinkageError during the pass stores a failure message, and applyFrame then
 * does nothing until tryInit or reset clears it.
 */
package dorneno.ddrx.client.compat.motionblur;

import com.mojang.blaze3d.shaders.AbstractUniform;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.legacy.WorldPostEffectsLegacy;

/** 1.21.1 back-end: camera-rotation motion blur post pass, world frames only. */
public final class MotionBlurCompatLegacy121 implements MotionBlurCompat {
    private static final String MODULE_ID = "motion_blur";
    private static final int DEFAULT_INTENSITY = 50;
    private static final float MOTION_SCALE = 0.0045F;
    private static final float MAX_MOTION_UV = 0.035F;

    private String failure;
    private boolean loggedReady;
    private boolean anglesPrimed;
    private float lastYaw;
    private float lastPitch;
    private long lastMotionNanos;

    @SuppressWarnings("unused")
    public MotionBlurCompatLegacy121() {
        RenderBackendProbe.requireMotionBlur();
    }

    @Override
    public boolean isSupported() {
        return failure == null;
    }

    @Override
    public String failureReason() {
        if (failure != null) {
            return failure;
        }
        String load = WorldPostEffectsLegacy.loadFailure();
        // A shader load failure is reported only while the motion blur shader is actually missing.
        return load != null && WorldPostEffectsLegacy.motionBlurShader() == null ? load : null;
    }

    @Override
    public void tryInit() {
        // Un-priming the angles makes the next frame only record a baseline and draw nothing.
        failure = null;
        loggedReady = false;
        anglesPrimed = false;
    }

    @Override
    public void reset() {
        tryInit();
        WorldPostEffectsLegacy.reset();
    }

    @Override
    public void applyFrame() {
        if (failure != null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Un-priming here makes the first frame after a screen closes or a world loads set a new
        // baseline instead of blurring the jump.
        if (mc.level == null || mc.player == null || mc.gameRenderer == null || mc.screen != null) {
            anglesPrimed = false;
            return;
        }
        ModuleConfig cfg = ConfigManager.get().moduleConfig(MODULE_ID);
        int intensity = Math.max(0, Math.min(100, cfg.extraInt("intensity", DEFAULT_INTENSITY)));
        if (!cfg.enabled || intensity <= 0) {
            anglesPrimed = false;
            return;
        }
        ShaderInstance shader = WorldPostEffectsLegacy.motionBlurShader();
        // Returns before the angles are sampled, so lastYaw and lastPitch keep the values from the
        // last frame that had a shader.
        if (shader == null) {
            return;
        }

        Camera camera = mc.gameRenderer.getMainCamera();
        float yaw = camera.getYRot();
        float pitch = camera.getXRot();
        float motionX = 0.0F;
        float motionY = 0.0F;
        long now = System.nanoTime();
        // Seconds since the previous call that got this far; on the first call it is 0, which the
        // check below treats as no motion.
        float dt = lastMotionNanos == 0L ? 0.0F : (now - lastMotionNanos) / 1_000_000_000.0F;
        lastMotionNanos = now;
        // Gaps of 0.15 s or more produce no blur but still update the baseline below.
        if (anglesPrimed && dt > 0.0F && dt < 0.15F) {
            float dYaw = Mth.wrapDegrees(yaw - lastYaw);
            float dPitch = pitch - lastPitch;
            // Normalizes to a 120 fps frame: at 60 fps dt ≈ 0.0167 gives an exposure of 0.5, and
            // the cap of 4 applies to frames shorter than about 2.1 ms.
            float exposure = Math.min(4.0F, (1.0F / 120.0F) / dt);
            // A turn of more than 45° in one frame counts as a jump rather than motion and gives
            // no blur.
            if (Math.abs(dYaw) > 45.0F || Math.abs(dPitch) > 45.0F) exposure = 0.0F;
            // Example: a 10° yaw turn at 120 fps gives −10 × 0.0045 × 1 = −0.045, which is clamped
            // to −0.035; the sign makes the offset run against the turn.
            motionX = Mth.clamp(-dYaw * MOTION_SCALE * exposure, -MAX_MOTION_UV, MAX_MOTION_UV);
            motionY = Mth.clamp(-dPitch * MOTION_SCALE * exposure, -MAX_MOTION_UV, MAX_MOTION_UV);
        }
        lastYaw = yaw;
        lastPitch = pitch;
        anglesPrimed = true;
        // Skips the pass when the camera is effectively still, which includes the priming frame.
        if (Math.abs(motionX) < 0.00001F && Math.abs(motionY) < 0.00001F) {
            return;
        }
        float strength = intensity / 100.0F;
        final float mx = motionX;
        final float my = motionY;
        try {
            WorldPostEffectsLegacy.apply(shader, program -> {
                AbstractUniform params = program.safeGetUniform("Params");
                params.set(mx, my, strength, 0.0F);
            });
            if (!loggedReady) {
                loggedReady = true;
                DorneNo.LOGGER.info("[DorneNo] Motion blur active on 1.21.1 (intensity={}%)", intensity);
            }
        } catch (RuntimeException | LinkageError e) {
            // The stored text is the exception's simple class name plus its message when present;
            // once it is set, applyFrame returns at once until tryInit runs.
            failure = e.getClass().getSimpleName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
            DorneNo.LOGGER.error("[DorneNo] Motion blur failed, disabling until reload", e);
            DiagnosticsLog.note("Motion Blur deactivated – GPU pass failed (" + RenderBackendProbe.describe() + ")");
        }
    }
}
