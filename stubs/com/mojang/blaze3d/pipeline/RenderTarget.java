// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

/** A colour target made of dummy textures of the right size. */
public abstract class RenderTarget {
    public int width;
    public int height;
    private final String label;
    private final GpuFormat format;
    private GpuTexture colorTexture;
    private GpuTextureView colorTextureView;

    protected RenderTarget(String label, GpuFormat format) {
        this.label = label;
        this.format = format;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        // Only a colour texture is made; the game's RenderTarget also creates a depth texture when
        // the target uses depth.
        colorTexture = RenderSystem.getDevice().createTexture(() -> label + " / Color", 15, format, width, height, 1, 1);
        colorTextureView = RenderSystem.getDevice().createTextureView(colorTexture);
    }

    public void destroyBuffers() {
        if (colorTextureView != null) {
            colorTextureView.close();
            colorTextureView = null;
        }
        if (colorTexture != null) {
            colorTexture.close();
            colorTexture = null;
        }
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }
}
