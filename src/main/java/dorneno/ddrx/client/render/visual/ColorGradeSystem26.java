package dorneno.ddrx.client.render.visual;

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
import net.minecraft.client.renderer.MappableRingBuffer;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.render.GpuReloadGate;

/**
 * Color grade postfx. The main target is copied into a scene texture first,
 * so every sample reads unmodified scene pixels while the grade is drawn
 * back into the main target.
 *
 * The pipeline is precompiled: frames are left ungraded while it compiles,
 * and if it stays unavailable past the timeout the effect gives up.
 */
final class ColorGradeSystem26 {
    /** Watchdog: a pipeline still not ready after this long is treated as refused. */
    private static final long COMPILE_TIMEOUT_NS = 8_000_000_000L;
    private static TextureTarget scene;
    private static MappableRingBuffer uniforms;
    private static RenderPipeline pipeline;
    private static long compileWaitStarted;
    // While the pipeline compiles, readiness is probed at most every 250ms.
    private static long nextCompileProbe;

    private ColorGradeSystem26() {}

    static void applyFrame() {
        Minecraft mc = Minecraft.getInstance();
        if (GpuReloadGate.inQuietPeriod() || mc.level == null) return;
        float[] p = ColorGrade.params();
        // While a compile probe is pending, frames pass ungraded rather than asking every frame.
        if (p == null || System.nanoTime() < nextCompileProbe) return;
        RenderSystem.assertOnRenderThread();
        RenderTarget main = mc.gameRenderer.mainRenderTarget();
        // A zero-sized or textureless main target has nothing to copy, so the frame is skipped.
        if (main == null || main.width <= 0 || main.height <= 0 || main.getColorTexture() == null) return;
        // The scene copy and pipeline follow the main target's format.
        GpuFormat format = main.getColorTexture().getFormat();
        // Same format but a new size: resizing in place keeps the pipeline, which depends only on
        // format.
        if (scene != null && scene.getColorTexture().getFormat() == format
                && (scene.width != main.width || scene.height != main.height)) {
            scene.resize(main.width, main.height);
        }
        // A format change invalidates both the scene texture and the pipeline's color target, so
        // everything is rebuilt.
        if (scene == null || scene.getColorTexture().getFormat() != format) {
            reset();
            scene = new TextureTarget("dorneno_color_grade_26_scene",
                    main.width, main.height, false, format);
            // The uniform block holds 8 floats, 5 parameters and 3 padding, at 4 bytes each, which
            // is 32 bytes per slot.
            uniforms = new MappableRingBuffer(() -> "dorneno ColorGrade26", 130, 32);
            pipeline = RenderPipeline.builder()
                    .withLocation(DorneNo.id("pipeline/color_grade_26"))
                    .withVertexShader(DorneNo.id("program/color_grade_26"))
                    .withFragmentShader(DorneNo.id("program/color_grade_26"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("ColorGradeConfig", UniformType.UNIFORM_BUFFER)
                            .withSampler("DiffuseSampler")
                            .build())
                    .withColorTargetState(new ColorTargetState(Optional.empty(), format, 15))
                    .withCull(false)
                    .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .build();
        }
        // Runs every probe until valid; a valid result clears the wait clock below.
        if (!RenderSystem.getDevice().precompilePipeline(pipeline).isValid()) {
            long now = System.nanoTime();
            // The timeout counts from the first refused probe, not from the last one.
            if (compileWaitStarted == 0L) compileWaitStarted = now;
            nextCompileProbe = now + 250_000_000L; // probe again in 250ms, not every frame
            // Skip grading while the compile is pending; past the timeout,
            // fail so the caller disables the effect.
            if (now - compileWaitStarted < COMPILE_TIMEOUT_NS) return;
            // Thrown up to ColorGrade.applyFrame, which records the failure and stops further
            // attempts.
            throw new IllegalStateException(
                    "Visual settings pipeline unavailable after 8 seconds");
        }
        // A later rebuild must start its own timeout from zero.
        compileWaitStarted = 0L;
        GpuBuffer ubo = uniforms.currentBuffer();
        // The slice is written for this frame and then rotated, so a buffer the GPU may still be
        // reading is not overwritten.
        try (GpuBufferSlice.MappedView mapped = ubo.map(false, true)) {
            Std140Builder.intoBuffer(mapped.data())
                    .putFloat(p[0]).putFloat(p[1]).putFloat(p[2])
                    .putFloat(p[3]).putFloat(p[4])
                    .putFloat(0f).putFloat(0f).putFloat(0f);
        }
        // Snapshot the finished scene first: grading writes into the
        // very target it samples.
        CommandEncoder enc = RenderSystem.getDevice().createCommandEncoder();
        // Copy first: the pass below renders into main while sampling scene, so scene must hold
        // the ungraded frame.
        enc.copyTextureToTexture(main.getColorTexture(), scene.getColorTexture(), 0, 0, 0, 0, 0,
                main.width, main.height);
        try (RenderPass pass = enc.createRenderPass(() -> "dorneno color grade 26",
                main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(pipeline);
            pass.setUniform("ColorGradeConfig", ubo);
            pass.bindTexture("DiffuseSampler", scene.getColorTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            // Three vertices with no vertex buffer; the shader is expected to form a single
            // screen-covering triangle.
            pass.draw(3, 1, 0, 0);
        }
        // Rotated only after a completed draw; early returns leave the current slot for the next
        // frame.
        uniforms.rotate();
    }

    static void reset() {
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
        // The pipeline is dropped without closing; a later frame rebuilds it with the main
        // target's format.
        pipeline = null;
    }
}
