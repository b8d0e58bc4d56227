/*
 * All state is static and shared across frames: view-angle history, a reusable scene-copy target,
 * and a 16-byte uniform buffer. Each applyFrame passes a series of gates, derives per-axis motion,
 * writes the uniforms, copies the main colour into sceneCopy, then draws the blur back into the
 * main target while sampling that copy. An exception anywhere in the GPU steps sets initFailed and
 * stops all later frames until tryInit or reset. Both of those free the buffer and target, and
 * reset also drops the pipeline.
 */
package dorneno.ddrx.client.render.motionblur;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.FullscreenQuad;
import dorneno.ddrx.client.render.GpuCompat;
import dorneno.ddrx.client.render.SceneCopy;

/**
 * Full-screen directional motion blur.
 * <p>
 * The blur is applied as a GPU render-pipeline pass over the main render target.
 * Each frame copies the scene, estimates camera motion from view-angle deltas and
 * frame time, then samples along the resulting motion vector.
 */
public final class MotionBlurSystem {

    private static final String MODULE_ID = "motion_blur";
    private static final int DEFAULT_INTENSITY = 50;
    // usage flags: uniform buffer, CPU-writable mapping
    private static final int UBO_USAGE = 130;

    /** Motion per degree of rotation, in UV units. */
    private static final float MOTION_SCALE = 0.0045f;
    /**
     * This caps each axis of motion. At exposure 1, a 10-degree delta gives 10 * 0.0045 = 0.045,
     * which is clamped to 0.035.
     */
    private static final float MAX_MOTION_UV = 0.035f;

    private static GpuBuffer configUbo;
    private static TextureTarget sceneCopy;
    /**
     * The width and height of sceneCopy are tracked here so a resized main target can be detected.
     */
    private static int sceneCopyWidth;
    private static int sceneCopyHeight;
    private static boolean initFailed;
    private static boolean loggedReady;

    /**
     * When this is false the stored angles are stale, so the next frame produces zero motion and
     * only re-primes.
     */
    private static boolean anglesPrimed;
    private static float lastYaw;
    private static float lastPitch;
    /**
     * Zero means no frame has been timed yet, so the first dt is 0. resetAngles does not clear
     * this value.
     */
    private static long lastMotionNanos;
    private static long appliedFrames;

    private MotionBlurSystem() {}

    /**
     * Clears the failure state and frees the GPU resources, but keeps the cached pipeline.
     */
    public static void tryInit() {
        initFailed = false;
        loggedReady = false;
        invalidate();
    }

    public static void reset() {
        initFailed = false;
        loggedReady = false;
        invalidate();
        MotionBlurPipelines.reset();
    }

    /** Counts applied motion blur passes. */
    public static long appliedFrames() {
        return appliedFrames;
    }

    /**
     * This reflects only whether a GPU failure happened since the last tryInit or reset, not
     * whether the module is enabled.
     */
    public static boolean isSupported() {
        return !initFailed;
    }

    public static void applyFrame() {
        if (initFailed) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Angle history is dropped whenever the game world is absent or a screen is open, so
        // returning to play cannot count the whole gap as one rotation.
        if (mc.level == null || mc.player == null || mc.gameRenderer == null || mc.screen != null) {
            resetAngles();
            return;
        }

        ModuleConfig cfg = ConfigManager.get().moduleConfig(MODULE_ID);
        if (!cfg.enabled) {
            resetAngles();
            return;
        }

        // Intensity is clamped to the range 0 to 100, with a default of 50, and 0 turns the effect
        // off.
        int intensity = Math.max(0, Math.min(100, cfg.extraInt("intensity", DEFAULT_INTENSITY)));
        if (intensity <= 0) {
            resetAngles();
            return;
        }

        RenderTarget main = mc.getMainRenderTarget();
        // Unlike the gates above, this early return keeps the angle history.
        if (main == null || main.width <= 0 || main.height <= 0 || main.getColorTextureView() == null) {
            return;
        }

        Camera camera = mc.gameRenderer.getMainCamera();
        float yaw = camera.yRot();
        float pitch = camera.xRot();
        float motionX = 0f;
        float motionY = 0f;

        long now = System.nanoTime();
        float dt = lastMotionNanos == 0L ? 0f : (now - lastMotionNanos) / 1_000_000_000F;
        lastMotionNanos = now;

        // Motion is measured only after a primed frame and with dt between 0 and 150 ms. A long
        // stall, such as the first frame after a gate return, yields no blur.
        if (anglesPrimed && dt > 0f && dt < 0.15f) {
            float dYaw = Mth.wrapDegrees(yaw - lastYaw);
            float dPitch = pitch - lastPitch;
            // Since exposure = (1/120)/dt, the product dYaw * exposure equals the rotation over
            // 1/120 s. At 60 fps, dt is about 0.0167 and exposure is 0.5. The cap of 4 is reached
            // only above 480 fps.
            float exposure = Math.min(4.0F, 1.0F / 120.0F / dt);
            // Jumps larger than 45 degrees in a frame are treated as a cut, not as motion, and
            // they give no blur.
            if (Math.abs(dYaw) > 45.0F || Math.abs(dPitch) > 45.0F) {
                exposure = 0.0F;
            }

            // For example, turning at 600 degrees per second at 60 fps gives dYaw = 10, exposure
            // 0.5, and motionX = -10 * 0.0045 * 0.5 = -0.0225, which is within the cap.
            motionX = Mth.clamp(-dYaw * MOTION_SCALE * exposure, -MAX_MOTION_UV, MAX_MOTION_UV);
            motionY = Mth.clamp(-dPitch * MOTION_SCALE * exposure, -MAX_MOTION_UV, MAX_MOTION_UV);
        }

        // Angles are stored even when motion is zero, so the next delta is measured from this
        // frame.
        lastYaw = yaw;
        lastPitch = pitch;
        anglesPrimed = true;

        float strength = intensity / 100.0F;
        // When both axes are below 1e-5 the pass is skipped entirely and the main target is left
        // untouched.
        if (Math.abs(motionX) < 1.0e-5f && Math.abs(motionY) < 1.0e-5f) {
            return;
        }

        try {
            // Being called off the render thread throws here, and the catch below then disables
            // the blur.
            RenderSystem.assertOnRenderThread();
            ensureConfigUbo();
            writeParams(motionX, motionY, strength);
            GpuTextureView sceneView = captureScene(main);
            if (sceneView == null || configUbo == null) {
                return;
            }

            drawPass(main, sceneView);
            // This logs once per tryInit or reset, on the first pass that succeeds.
            if (!loggedReady) {
                loggedReady = true;
                DorneNo.LOGGER.info("[DorneNo] Motion blur shader active ({}x{}, intensity={}%)",
                        main.width, main.height, intensity);
            }
        } catch (Exception e) {
            // Only the first failure is logged and noted in diagnostics. initFailed then makes
            // applyFrame return at once.
            if (!initFailed) {
                initFailed = true;
                DorneNo.LOGGER.error("[DorneNo] Motion blur failed, disabling until reload", e);
                DiagnosticsLog.note("Motion Blur deactivated – GPU pass failed ("
                        + RenderBackendProbe.describe() + ")");
            }
            resetAngles();
        }
    }

    /**
     * The buffer is recreated when it is missing or has been closed, sized at 16 bytes for four
     * std140 floats.
     */
    private static void ensureConfigUbo() {
        if (configUbo != null && !configUbo.isClosed()) {
            return;
        }
        configUbo = RenderSystem.getDevice().createBuffer(
                () -> "dorneno MotionBlurConfig",
                UBO_USAGE,
                16L
        );
    }

    /**
     * A null result makes applyFrame skip the pass for this frame without counting it as a
     * failure.
     */
    private static GpuTextureView captureScene(RenderTarget main) {
        int width = main.width;
        int height = main.height;
        GpuTexture src = main.getColorTexture();
        if (width <= 0 || height <= 0 || src == null || main.getColorTextureView() == null) {
            return null;
        }

        ensureSceneCopy(width, height);
        GpuTexture dst = sceneCopy.getColorTexture();
        if (dst == null || sceneCopy.getColorTextureView() == null) {
            return null;
        }

        // A direct texture copy is tried first, falling back to the SceneCopy draw if it throws.
        // If the fallback also throws, applyFrame's catch disables the blur.
        try {
            RenderSystem.getDevice().createCommandEncoder()
                    .copyTextureToTexture(src, dst, 0, 0, 0, 0, 0, width, height);
        } catch (Exception e) {
            SceneCopy.copy(main.getColorTextureView(), sceneCopy.getColorTextureView());
        }
        return sceneCopy.getColorTextureView();
    }

    private static void ensureSceneCopy(int width, int height) {
        if (sceneCopy == null) {
            // The target is created without a depth buffer, since only colour is sampled.
            sceneCopy = new TextureTarget("dorneno_motion_blur_scene", width, height, false);
            sceneCopyWidth = width;
            sceneCopyHeight = height;
            return;
        }
        // The target is resized only on a size change, so an unchanged size reuses the same GPU
        // texture every frame.
        if (width != sceneCopyWidth || height != sceneCopyHeight) {
            sceneCopy.resize(width, height);
            sceneCopyWidth = width;
            sceneCopyHeight = height;
        }
    }

    /**
     * The blur writes into main's colour while sampling the separate copy, so it never reads the
     * texture it is drawing to. The depth view is attached, but the pipeline neither tests nor
     * writes depth.
     */
    private static void drawPass(RenderTarget main, GpuTextureView sceneView) {
        RenderPipeline pipeline = MotionBlurPipelines.get();
        GpuTextureView colorView = main.getColorTextureView();
        GpuTextureView depthView = main.getDepthTextureView();
        GpuBuffer quadVB = FullscreenQuad.get();
        RenderSystem.AutoStorageIndexBuffer quadIBInfo = FullscreenQuad.indexBuffer();
        GpuBuffer quadIB = quadIBInfo.getBuffer(6);
        VertexFormat.IndexType it = quadIBInfo.type();

        // Neither colour nor depth is cleared, and the full-screen quad overwrites every pixel of
        // colour.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "dorneno motion blur",
                colorView,
                OptionalInt.empty(),
                depthView,
                OptionalDouble.empty())) {
            pass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("MotionBlurConfig", configUbo);
            GpuCompat.bind(pass, "DiffuseSampler", sceneView, FilterMode.LINEAR);
            pass.setVertexBuffer(0, quadVB);
            pass.setIndexBuffer(quadIB, it);
            pass.drawIndexed(0, 0, 6, 1);
        }

        // Only passes that finish drawing are counted.
        appliedFrames++;
    }

    /**
     * The buffer is mapped for writing only, and its four floats fill exactly the 16 bytes
     * allocated in ensureConfigUbo.
     */
    private static void writeParams(float motionX, float motionY, float strength) {
        try (GpuBuffer.MappedView map = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(configUbo, false, true)) {
            Std140Builder.intoBuffer(map.data())
                    .putFloat(motionX)
                    .putFloat(motionY)
                    .putFloat(strength)
                    .putFloat(0.0F);
        }
    }

    /**
     * lastYaw and lastPitch are kept, but they are ignored until the next frame re-primes them.
     */
    private static void resetAngles() {
        anglesPrimed = false;
    }

    /**
     * Zeroing the tracked size and the references makes the next pass recreate both the buffer and
     * the scene copy.
     */
    private static void invalidate() {
        closeBuffer(configUbo);
        configUbo = null;
        if (sceneCopy != null) {
            sceneCopy.destroyBuffers();
            sceneCopy = null;
        }
        sceneCopyWidth = 0;
        sceneCopyHeight = 0;
        resetAngles();
    }

    /**
     * Checking isClosed first means a buffer already closed elsewhere is not closed a second time.
     */
    private static void closeBuffer(GpuBuffer buffer) {
        if (buffer != null && !buffer.isClosed()) {
            buffer.close();
        }
    }
}
