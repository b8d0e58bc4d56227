// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

/** Fluid kind plus its surface height inside the block (0..1). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, 0f);
    // Source blocks: 8/9 of a block, as in vanilla.
    public static final FluidState WATER_SOURCE = new FluidState(Fluid.WATER, 8f / 9f);
    public static final FluidState LAVA_SOURCE = new FluidState(Fluid.LAVA, 8f / 9f);

    private final Fluid fluid;
    private final float height;

    public FluidState(Fluid fluid, float height) {
        this.fluid = fluid;
        this.height = height;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    public boolean isEmpty() {
        return fluid == Fluid.EMPTY;
    }


    public float getHeight(BlockGetter level, BlockPos pos) {
        return height;
    }
}
