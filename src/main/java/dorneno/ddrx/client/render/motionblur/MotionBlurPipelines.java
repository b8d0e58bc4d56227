/*
 * Holds the single motion-blur render pipeline, built and precompiled on the first get and reused
 * until reset drops it. The pipeline pairs the full-screen vertex shader with the motion_blur
 * fragment shader, which reads DiffuseSampler and the MotionBlurConfig uniform buffer, with depth
 * testing, depth writes and blending off. Both methods are synchronized, so a build and a reset
 * never interleave.
 */
package dorneno.ddrx.client.render.motionblur;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.render.DorneNoPipelinePrecompile;

/**
 * Render pipeline for directional motion blur.
 */
public final class MotionBlurPipelines {

    private static RenderPipeline pipeline;

    private MotionBlurPipelines() {}

    public static synchronized RenderPipeline get() {
        if (pipeline == null) {
            pipeline = RenderPipeline.builder()
                    .withLocation(DorneNo.id("pipeline/motion_blur"))
                    .withVertexShader(DorneNo.id("core/blit_fullscreen"))
                    .withFragmentShader(DorneNo.id("program/motion_blur"))
                    .withUniform("MotionBlurConfig", UniformType.UNIFORM_BUFFER)
                    .withSampler("DiffuseSampler")
                    .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withoutBlend()
                    .withColorWrite(true, true)
                    .withVertexFormat(DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS)
                    .build();
            DorneNoPipelinePrecompile.precompile(pipeline);
        }
        return pipeline;
    }

    /**
     * Only the reference is dropped here, and the next get builds and precompiles a new pipeline.
     */
    public static synchronized void reset() {
        pipeline = null;
    }
}
