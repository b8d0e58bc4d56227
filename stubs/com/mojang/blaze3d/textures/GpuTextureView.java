// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }

    @Override
    public void close() {
    }
}
