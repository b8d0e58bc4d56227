package dorneno.ddrx.client.mixin;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.util.Map;

import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Typed accessor for {@code PostPass#customUniforms} — the per-pass
 * name → {@code GpuBuffer} map.
 */
@Mixin(PostPass.class)
public interface PostPassAccessor {

    /**
     * The returned map is keyed by uniform name; entries hold the pass's GPU buffers.
     */
    @Accessor("customUniforms")
    Map<String, GpuBuffer> dorneno$getCustomUniforms();
}
