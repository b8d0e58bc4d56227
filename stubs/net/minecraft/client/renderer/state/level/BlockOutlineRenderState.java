// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The block under the crosshair and its outline shape. */
public record BlockOutlineRenderState(BlockPos pos, VoxelShape shape) {
}
