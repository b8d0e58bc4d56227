// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

/** Device without a GPU: creates dummy textures of the requested size, pipelines always compile and draws are only logged. */
public class GpuDevice {
    private final ArrayDeque<DrawCall> drawCalls = new ArrayDeque<>();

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

    /** A draw of a render pass: its label, the pipeline's location and the first floats of each uniform buffer bound. */
    public record DrawCall(String pass, Identifier pipeline, Map<String, float[]> uniforms) {
    }

    /** The last draw calls, oldest first (the stand-in's record of what would have been drawn). */
    public List<DrawCall> drawCalls() {
        synchronized (drawCalls) {
            return List.copyOf(drawCalls);
        }
    }

    void logDraw(String pass, RenderPipeline pipeline, Map<String, GpuBuffer> uniforms) {
        Map<String, float[]> values = new LinkedHashMap<>();
        uniforms.forEach((name, buffer) -> values.put(name, buffer.floats()));
        synchronized (drawCalls) {
            drawCalls.addLast(new DrawCall(pass, pipeline == null ? null : pipeline.getLocation(), values));
            if (drawCalls.size() > 256) {
                drawCalls.removeFirst();
            }
        }
    }
}
