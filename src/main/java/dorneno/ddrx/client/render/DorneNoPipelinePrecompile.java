package dorneno.ddrx.client.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;

import dorneno.ddrx.DorneNo;

/**
 * Precompiles DorneNo's render pipelines against its own shader sources.
 * Skips quietly while those sources are not available yet.
 */
public final class DorneNoPipelinePrecompile {
    private DorneNoPipelinePrecompile() {
    }

public static void precompile(RenderPipeline pipeline) {
        if (pipeline == null) {
            return;
        }
        // Compiling needs DorneNo's own shader sources, so a missing source skips with only a debug
        // message instead of failing.
        DorneNoShaderSources.Source source = DorneNoShaderSources.current();
        if (source == null) {
            DorneNo.LOGGER.debug("[DorneNo] Skipping pipeline precompile \u2014 shader sources not ready yet");
            return;
        }
        // Device calls must run on the render thread, so this throws if called elsewhere.
        RenderSystem.assertOnRenderThread();
        // A null pipeline is ignored, but one that compiles invalid stops startup with its
        // location in the message.
        if (!RenderSystem.getDevice().precompilePipeline(pipeline, source::get).isValid()) {
            // A pipeline that fails to compile is fatal
            throw new IllegalStateException("Shader compilation failed: " + pipeline.getLocation());
        }
    }
}
