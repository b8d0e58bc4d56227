// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.textures;

public final class GpuSampler {
    private final FilterMode filter;

    public GpuSampler(FilterMode filter) {
        this.filter = filter;
    }

    @Override
    public String toString() {
        return "GpuSampler[clamp, " + filter + "]";
    }
}
