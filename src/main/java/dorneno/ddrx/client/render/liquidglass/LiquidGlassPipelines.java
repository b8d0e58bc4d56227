/*
 * Builds and caches the two fullscreen glass render pipelines, liquid and frosted, which differ
 * only in pipeline id and fragment shader. Each getter builds its pipeline on the first call while
 * holding the class lock, then returns that same object. Building also asks the device to
 * precompile it.
 */
package dorneno.ddrx.client.render.liquidglass;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_290;

import dorneno.ddrx.DorneNo;

@Environment(EnvType.CLIENT)
public final class LiquidGlassPipelines {

    /**
     * Both fields stay null until their getter first runs; nothing here clears them.
     */
    private static RenderPipeline liquidGlassGui;

    private static RenderPipeline frostedGlassGui;

    private LiquidGlassPipelines() {
    }

    public static synchronized RenderPipeline getOverlayPipeline() {
        if (liquidGlassGui == null) {
            liquidGlassGui = buildPipeline("pipeline/liquid_glass_overlay", "program/liquid_glass_overlay");
        }
        return liquidGlassGui;
    }

    public static synchronized RenderPipeline getFrostedPipeline() {
        if (frostedGlassGui == null) {
            frostedGlassGui = buildPipeline("pipeline/frosted_glass_overlay", "program/frosted_glass_overlay");
        }
        return frostedGlassGui;
    }

    /**
     * Both pipelines use a fullscreen blit vertex shader, the same uniform blocks and six
     * samplers, whose names match those bound in LiquidGlassEffectManager.drawGlassPass. Depth
     * test, depth writes and blending are all off, so the shader's output replaces the target's
     * color and alpha outright.
     */
    private static RenderPipeline buildPipeline(String pipelineId, String fragmentShader) {
        RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_60125)
                .withLocation(DorneNo.id(pipelineId))
                .withVertexShader(DorneNo.id("core/blit_fullscreen"))
                .withFragmentShader(DorneNo.id(fragmentShader))
                .withUniform("Projection", class_10789.field_60031)
                .withUniform("SamplerInfo", class_10789.field_60031)
                .withUniform("CustomUniforms", class_10789.field_60031)
                .withUniform("WidgetInfo", class_10789.field_60031)
                .withUniform("BgConfig", class_10789.field_60031)
                .withSampler("Sampler0")
                .withSampler("Sampler1")
                .withSampler("Sampler2")
                .withSampler("Sampler3")
                .withSampler("Sampler4")
                .withSampler("Sampler5")
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withoutBlend()
                .withColorWrite(true, true)
                .withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27382)
                .build();
        // Precompiling here moves shader compilation ahead of the first glass draw.
        RenderSystem.getDevice().precompilePipeline(pipeline, null);
        return pipeline;
    }
}
