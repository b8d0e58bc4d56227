// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.shaders.UniformType;

public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS =
            BindGroupLayout.builder().withUniform("Globals", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout MATRICES_PROJECTION =
            BindGroupLayout.builder().withUniform("Projection", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout SAMPLER0 = BindGroupLayout.builder().withSampler("Sampler0").build();
    public static final BindGroupLayout IN_SAMPLER = BindGroupLayout.builder().withSampler("InSampler").build();

    private BindGroupLayouts() {
    }
}
