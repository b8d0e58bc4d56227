// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.pipeline;

/** Result of precompiling; without a GPU every pipeline counts as valid. */
public final class CompiledRenderPipeline {
    private final RenderPipeline pipeline;

    public CompiledRenderPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public boolean isValid() {
        return pipeline != null;
    }
}
