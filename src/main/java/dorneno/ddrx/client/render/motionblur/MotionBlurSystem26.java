/*
 * Applies a screen-space motion blur driven by camera rotation. capture computes a blur offset
 * from the yaw and pitch change since its previous call and publishes it in the volatile frame.
 * applyFrame must run on the render thread. It takes that frame and resets it to zero, so each
 * capture is drawn at most once. It then copies the main target into the scene texture and draws
 * it back into the main target with the offset in a uniform buffer. GPU resources are built lazily
 * and rebuilt when the color format changes. A non-transient error stores failure, which stops
 * both methods until reset clears it.
 */
package dorneno.ddrx.client.render.motionblur;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.GpuReloadGate;

/**
 * Motion blur through Minecraft's GPU command API.
 *
 * <p>The pass samples a copy of the main target taken on the render thread,
 * because it writes to the live main target.</p>
 */
public final class MotionBlurSystem26 {
    /**
     * x and y are screen offsets clamped to plus or minus 0.035; strength is the intensity setting
     * mapped to the range 0 to 1.
     */
    private record Frame(float x, float y, float strength) {
    }

    /**
     * volatile, so a Frame published by capture and the zero frame written back by applyFrame are
     * seen by the other method.
     */
    private static volatile Frame frame = new Frame(0, 0, 0);
    private static volatile String failure;
    private static TextureTarget scene;
    private static MappableRingBuffer uniforms;
    private static RenderPipeline pipeline;
    private static Object level;
    private static Object cameraType;
    private static float lastYaw;
    private static float lastPitch;
    private static long lastNanos;
    private static long appliedFrames;
    /**
     * compileWaitStarted is zero unless a pipeline compile wait is running; nextCompileProbe is
     * the nanoTime before which applyFrame skips its work.
     */
    private static long compileWaitStarted;
    private static long nextCompileProbe;
    private static boolean logged;

    private MotionBlurSystem26() {
    }

    public static String failureReason() {
        return failure;
    }

    public static long appliedFrames() {
        return appliedFrames;
    }

    public static void capture(GameRenderer renderer, boolean advanceGameTime) {
        Minecraft mc = Minecraft.getInstance();
        ModuleConfig cfg = ConfigManager.get().moduleConfig("motion_blur");
        CameraRenderState camera = renderer.gameRenderState().levelRenderState.cameraRenderState;
        // Each of these conditions clears the history, so the first capture after they end has no
        // previous sample and yields a zero offset.
        if (failure != null
                || GpuReloadGate.inQuietPeriod() || !advanceGameTime || mc.level == null || mc.player == null
                || mc.gui.screen() != null || mc.gui.overlay() != null || camera == null || !camera.initialized
                || !cfg.enabled) {
            lastNanos = 0L;
            level = null;
            frame = new Frame(0, 0, 0);
            return;
        }
        long now = System.nanoTime();
        // dt is also computed when lastNanos is zero; the guard below discards it in that case.
        float dt = (now - lastNanos) / 1_000_000_000f;
        float x = 0;
        float y = 0;
        // Blur is produced only when the previous sample came from the same level and camera mode
        // and is under 150 ms old; otherwise the offset stays zero but the history is still
        // updated.
        if (lastNanos != 0L && level == mc.level && cameraType == typeOf(renderer) && dt > 0 && dt < 0.15f) {
            float yaw = Mth.wrapDegrees(camera.yRot - lastYaw);
            float pitch = camera.xRot - lastPitch;
            // Exposure is 1/120 s divided by dt, capped at 4: at 60 fps it is about 0.5, at 240
            // fps about 2, and a jump over 45 degrees on either axis gives 0.
            float exposure = Math.abs(yaw) > 45 || Math.abs(pitch) > 45 ? 0 : Math.min(4, 1 / 120f / dt);
            // The offset opposes the rotation; for example, a 5 degree yaw at 120 fps gives
            // exposure 1 and x = -5 * 0.0045 = -0.0225, while 10 degrees gives -0.045, clamped to
            // -0.035.
            x = Mth.clamp(-yaw * 0.0045f * exposure, -0.035f, 0.035f);
            y = Mth.clamp(-pitch * 0.0045f * exposure, -0.035f, 0.035f);
        }
        lastNanos = now;
        lastYaw = camera.yRot;
        lastPitch = camera.xRot;
        level = mc.level;
        cameraType = typeOf(renderer);
        // An intensity of 50 gives strength 0.5; values outside 0 to 100 are clamped first.
        frame = new Frame(x, y, Mth.clamp(cfg.extraInt("intensity", 50), 0, 100) / 100f);
    }

    private static Object typeOf(GameRenderer renderer) {
        return renderer.gameRenderState().optionsRenderState.cameraType;
    }

    public static void applyFrame() {
        Frame current = frame;
        // The shared frame is zeroed before the checks, so if capture does not run again the next
        // call sees zero strength and draws nothing.
        frame = new Frame(0, 0, 0);
        if (failure != null || GpuReloadGate.inQuietPeriod() || current.strength <= 0
                || Math.abs(current.x) < 0.00001f && Math.abs(current.y) < 0.00001f) {
            return;
        }
        // While a compile wait is running, attempts are throttled to one per 250 ms by
        // deferCompilation.
        if (System.nanoTime() < nextCompileProbe) {
            return;
        }
        try {
            RenderSystem.assertOnRenderThread();
            RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
            if (main == null || main.width <= 0 || main.height <= 0 || main.getColorTexture() == null) {
                return;
            }
            GpuFormat format = main.getColorTexture().getFormat();
            // A size change with the same format resizes in place; the next check rebuilds all
            // resources only when they are missing or the format changed.
            if (scene != null && scene.getColorTexture().getFormat() == format
                    && (scene.width != main.width || scene.height != main.height)) {
                // Same format, new size: resize the existing target in place.
                scene.resize(main.width, main.height);
            }
            if (scene == null || scene.getColorTexture().getFormat() != format) {
                releaseResources();
                scene = new TextureTarget("dorneno_motion_blur_26_scene", main.width, main.height, false, format);
                uniforms = new MappableRingBuffer(() -> "dorneno MotionBlur26", 2 | 128, 16);
                pipeline = RenderPipeline.builder()
                        .withLocation(DorneNo.id("pipeline/motion_blur_26"))
                        .withVertexShader(DorneNo.id("program/motion_blur_26"))
                        .withFragmentShader(DorneNo.id("program/motion_blur_26"))
                        .withBindGroupLayout(BindGroupLayout.builder()
                                .withUniform("MotionBlurConfig", UniformType.UNIFORM_BUFFER)
                                .withSampler("DiffuseSampler").build())
                        .withColorTargetState(new ColorTargetState(Optional.empty(), format, 0xF))
                        .withCull(false)
                        .withPrimitiveTopology(PrimitiveTopology.TRIANGLES).build();
            }
            // An invalid pipeline is retried for up to 8 seconds; the exception thrown after that
            // does not match isTransientCompile, so the catch block records it as a failure.
            if (!RenderSystem.getDevice().precompilePipeline(pipeline).isValid()) {
                if (deferCompilation()) {
                    return;
                }
                throw new IllegalStateException("Motion blur pipeline unavailable after 8 seconds");
            }
            // A valid pipeline ends any compile wait.
            compileWaitStarted = 0L;
            nextCompileProbe = 0L;

            GpuBuffer buffer = uniforms.currentBuffer();
            try (GpuBufferSlice.MappedView mapped = buffer.map(false, true)) {
                // Fills the 16-byte uniform block in order x, y, strength, followed by one padding
                // float.
                Std140Builder.intoBuffer(mapped.data())
                        .putFloat(current.x).putFloat(current.y).putFloat(current.strength).putFloat(0);
            }
            CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
            // The pass writes into the live main target, so the shader samples this copy instead.
            encoder.copyTextureToTexture(main.getColorTexture(), scene.getColorTexture(),
                    0, 0, 0, 0, 0, main.width, main.height);
            try (RenderPass pass = encoder.createRenderPass(() -> "dorneno motion blur 26",
                    main.getColorTextureView(), Optional.empty())) {
                pass.setPipeline(pipeline);
                pass.setUniform("MotionBlurConfig", buffer);
                pass.bindTexture("DiffuseSampler", scene.getColorTextureView(),
                        RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
                // Draws three vertices in one instance, with no vertex buffer set in this pass.
                pass.draw(3, 1, 0, 0);
            }
            // Rotated after the draw, so the next frame maps a different buffer in the ring.
            uniforms.rotate();
            appliedFrames++;
            if (!logged) {
                logged = true;
                DorneNo.LOGGER.info("[DorneNo] Motion blur 26 active through Minecraft GPU API ({}x{})",
                        main.width, main.height);
            }
        } catch (Exception | LinkageError error) {
            // A transient compile error inside the 8-second window is handled like an invalid
            // pipeline and retried later.
            if (isTransientCompile(error) && deferCompilation()) {
                DorneNo.LOGGER.debug("[DorneNo] Motion blur 26 pipeline not ready yet", error);
                return;
            }
            // For example, "IllegalStateException: Motion blur pipeline unavailable after 8
            // seconds"; failure stays set until reset.
            failure = error.getClass().getSimpleName()
                    + (error.getMessage() == null ? "" : ": " + error.getMessage());
            DorneNo.LOGGER.error("[DorneNo] Motion blur 26 disabled until resource reload", error);
            DiagnosticsLog.note("Motion Blur: " + failure);
            lastNanos = 0L;
            try {
                releaseResources();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isTransientCompile(Throwable error) {
        // A null message becomes empty, so errors without a message are never treated as
        // transient.
        String message = error.getMessage();
        if (message == null) {
            message = "";
        }
        return message.contains("Failed to find or load pipeline")
                || message.contains("Fallback pipeline cache")
                || message.contains("Couldn't find source")
                || message.contains("FileNotFound");
    }

    /**
     * Starts the wait clock on the first call and schedules the next probe 250 ms later; it
     * returns true while less than 8 seconds have passed since that first call, for example true
     * at 7.9 s and false at 8.1 s.
     */
    private static boolean deferCompilation() {
        long now = System.nanoTime();
        if (compileWaitStarted == 0L) {
            compileWaitStarted = now;
        }
        nextCompileProbe = now + 250_000_000L;
        return now - compileWaitStarted < 8_000_000_000L;
    }

    private static void releaseResources() {
        // Clearing the timers here gives a rebuilt pipeline a fresh 8-second wait.
        compileWaitStarted = 0L;
        nextCompileProbe = 0L;
        if (uniforms != null) {
            uniforms.close();
            uniforms = null;
        }
        if (scene != null) {
            scene.destroyBuffers();
            scene = null;
        }
        pipeline = null;
    }

    /**
     * Clears failure and releases the resources, so the next applyFrame rebuilds them and tries
     * again.
     */
    public static void reset() {
        frame = new Frame(0, 0, 0);
        lastNanos = 0L;
        level = null;
        cameraType = null;
        releaseResources();
        failure = null;
        logged = false;
    }
}
