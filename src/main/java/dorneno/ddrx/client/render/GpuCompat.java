/*
 * Attaches a texture view with a clamp-to-edge sampler from RenderSystem's sampler cache using the
 * requested filter: bind sets it on a render pass by name, texture wraps it in a single-texture
 * TextureSetup.
 */
package dorneno.ddrx.client.render;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.client.gui.render.TextureSetup;

/** Version boundary for Minecraft render-pipeline APIs. */
public final class GpuCompat {
    private GpuCompat() {
    }

    public static void bind(RenderPass pass, String name, GpuTextureView view, FilterMode filter) {
        pass.bindTexture(name, view, RenderSystem.getSamplerCache().getClampToEdge(filter));
    }

    public static TextureSetup texture(GpuTextureView view, FilterMode filter) {
        return TextureSetup.singleTexture(view, RenderSystem.getSamplerCache().getClampToEdge(filter));
    }
}
