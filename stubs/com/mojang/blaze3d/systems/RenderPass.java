// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.LinkedHashMap;
import java.util.Map;

/** Nothing is drawn: a draw is only logged with the device (see GpuDevice.drawCalls()). */
public class RenderPass implements AutoCloseable {
    private final String label;
    private final Map<String, GpuBuffer> uniforms = new LinkedHashMap<>();
    private RenderPipeline pipeline;

    public RenderPass(String label) {
        this.label = label;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBuffer buffer) {
        uniforms.put(name, buffer);
    }

    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
    }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        RenderSystem.getDevice().logDraw(label, pipeline, uniforms);
    }

    @Override
    public void close() {
    }
}
