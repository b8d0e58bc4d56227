// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A door facing north: a thin slab on the north side when closed, on the west side when open. */
public class DoorBlock extends Block {
    private static final VoxelShape CLOSED = Shapes.box(0, 0, 0, 16, 16, 3);
    private static final VoxelShape OPEN = Shapes.box(0, 0, 0, 3, 16, 16);

    public DoorBlock(String id) {
        super(id);
        // Only OPEN exists here, so reading the game's facing, hinge or half throws.
        property(BlockStateProperties.OPEN, false);
        noOcclusion();
    }

    @Override
    public VoxelShape collisionShape(BlockState state) {
        return state.getValue(BlockStateProperties.OPEN) ? OPEN : CLOSED;
    }
}
