// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A fence gate along the x axis: 1.5 blocks tall when closed, no collision when open. */
public class FenceGateBlock extends Block {
    private static final VoxelShape CLOSED = Shapes.box(0, 0, 6, 16, 24, 10);

    public FenceGateBlock(String id) {
        super(id);
        // Only OPEN exists here, while the game's gate also has facing, powered and in-wall.
        property(BlockStateProperties.OPEN, false);
        noOcclusion();
    }

    @Override
    public VoxelShape collisionShape(BlockState state) {
        return state.getValue(BlockStateProperties.OPEN) ? Shapes.empty() : CLOSED;
    }
}
