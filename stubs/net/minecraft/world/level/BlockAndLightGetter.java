// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A world that blocks and their sky and block light can be read from. */
public interface BlockAndLightGetter extends BlockGetter {
    int getBrightness(LightLayer layer, BlockPos pos);
}
