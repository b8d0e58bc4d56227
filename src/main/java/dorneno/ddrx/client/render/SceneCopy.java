/*
 * Copies one texture view into another by drawing the shared full-screen quad through a scene_copy
 * shader that samples the source. The pipeline is built and precompiled on first use. A failure
 * while building sets failed, so every later call throws at once until reset clears it.
 * MotionBlurSystem uses this as its fallback when a direct texture copy throws.
 */
package dorneno.ddrx.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalInt;

import dorneno.ddrx.DorneNo;

/**
 * Full-screen color blit for post-processing.
 */
public final class SceneCopy {

    private static RenderPipeline pipeline;
    private static boolean failed;

    private SceneCopy() {}

    public static void copy(GpuTextureView source, GpuTextureView dest) {
        // Null views and an earlier build failure all raise the same exception, so callers handle
        // one outcome.
        if (source == null || dest == null || failed) {
            throw new IllegalStateException("Scene copy unavailable");
        }

        try {
            if (pipeline == null) {
                // With no depth test, no depth write and blending off, the sampled source fully
                // replaces the destination's colour and alpha.
                pipeline = RenderPipeline.builder()
                        .withLocation(DorneNo.id("pipeline/scene_copy"))
                        .withVertexShader(DorneNo.id("core/blit_fullscreen"))
                        .withFragmentShader(DorneNo.id("program/scene_copy"))
                        .withSampler("DiffuseSampler")
                        .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                        .withDepthWrite(false)
                        .withoutBlend()
                        .withColorWrite(true, true)
                        .withVertexFormat(DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS)
                        .build();
                DorneNoPipelinePrecompile.precompile(pipeline);
            }
        } catch (Exception e) {
            failed = true;
            DorneNo.LOGGER.error("[DorneNo] Scene copy pipeline failed", e);
            throw new IllegalStateException("Scene copy unavailable");
        }

        GpuBuffer vertexBuffer = FullscreenQuad.get();
        RenderSystem.AutoStorageIndexBuffer indexInfo = FullscreenQuad.indexBuffer();

        // The pass targets dest's colour with no clear value, and the quad covers the whole
        // target.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "dorneno scene copy",
                dest,
                OptionalInt.empty())) {
            pass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            GpuCompat.bind(pass, "DiffuseSampler", source, FilterMode.LINEAR);
            pass.setVertexBuffer(0, vertexBuffer);
            // Six indices turn the four quad vertices into two triangles through the sequential
            // quad index buffer.
            pass.setIndexBuffer(indexInfo.getBuffer(6), indexInfo.type());
            pass.drawIndexed(0, 0, 6, 1);
        }
    }

    /**
     * Resetting also closes the shared FullscreenQuad buffer, which motion blur uses too, so every
     * user rebuilds it on its next get.
     */
    public static void reset() {
        pipeline = null;
        failed = false;
        FullscreenQuad.reset();
    }
}
