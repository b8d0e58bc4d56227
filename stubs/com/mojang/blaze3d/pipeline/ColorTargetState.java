// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;
import java.util.Optional;

public record ColorTargetState(Optional<BlendFunction> blendFunction, GpuFormat format, int writeMask) {
    public ColorTargetState(BlendFunction blendFunction) {
        this(Optional.of(blendFunction), GpuFormat.RGBA8_UNORM, 15);
    }
}
