// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;
import java.util.ArrayList;
import java.util.List;

/** Names of the uniforms and samplers a pipeline binds. */
public final class BindGroupLayout {
    private final List<String> uniforms;
    private final List<String> samplers;

    private BindGroupLayout(List<String> uniforms, List<String> samplers) {
        this.uniforms = List.copyOf(uniforms);
        this.samplers = List.copyOf(samplers);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "BindGroupLayout[uniforms=" + uniforms + ", samplers=" + samplers + "]";
    }

    public static final class Builder {
        private final List<String> uniforms = new ArrayList<>();
        private final List<String> samplers = new ArrayList<>();

        private Builder() {
        }

        public Builder withUniform(String name, UniformType type) {
            uniforms.add(name);
            return this;
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(uniforms, samplers);
        }
    }
}
