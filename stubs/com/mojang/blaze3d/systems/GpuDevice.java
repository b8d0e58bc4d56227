// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.function.Supplier;

/** Device without a GPU: creates dummy textures of the requested size and pipelines always compile. */
public class GpuDevice {
    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Texture size must be positive: " + width + "x" + height);
        }
        return new GpuTexture(label.get(), format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        return new CompiledRenderPipeline(pipeline);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
