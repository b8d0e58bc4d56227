// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

/** Every biome of the stand-in level gets the plains colours. */
public final class BiomeColors {
    private BiomeColors() {
    }

    public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) {
        return 0xFF91BD59;
    }

    public static int getAverageFoliageColor(BlockAndTintGetter level, BlockPos pos) {
        return 0xFF77AB2F;
    }

    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) {
        return 0xFF3F76E4;
    }
}
