// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.Optional;
import java.util.function.Supplier;

public class CommandEncoder {
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
                                     int sourceX, int sourceY, int width, int height) {
        // Only a closed check; the game copies texels on the GPU.
        if (source.isClosed() || destination.isClosed()) {
            throw new IllegalStateException("Copy with a closed texture");
        }
    }

    public void clearColorTexture(GpuTexture texture, int argb) {
        if (texture.isClosed()) {
            throw new IllegalStateException("Clear of a closed texture");
        }
    }

    /** clearColor: ARGB to clear the target with first, or empty to keep its contents. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget,
                                       Optional<Integer> clearColor) {
        return new RenderPass(label.get());
    }
}
