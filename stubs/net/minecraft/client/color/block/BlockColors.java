// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** The tint layers of the tinted blocks, by block. */
public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    /** The game's registrations for the stand-in's tinted blocks: grass and leaves take their biome colour. */
    public static BlockColors createDefault() {
        // Only grass blocks and oak leaves get a tint here; vanilla also tints other leaves,
        // vines, redstone wire and more, which give -1.
        BlockColors colors = new BlockColors();
        colors.register(List.of(biomeTint(0xFF91BD59, BiomeColors::getAverageGrassColor)), Blocks.GRASS_BLOCK);
        colors.register(List.of(biomeTint(0xFF48B518, BiomeColors::getAverageFoliageColor)), Blocks.OAK_LEAVES);
        return colors;
    }

    private static BlockTintSource biomeTint(int inventoryColor, BiomeColor inWorld) {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                return inventoryColor;
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                return inWorld.at(level, pos);
            }

            @Override
            public Set<Property<?>> relevantProperties() {
                return Set.of();
            }
        };
    }

    private interface BiomeColor {
        int at(BlockAndTintGetter level, BlockPos pos);
    }

    public void register(List<BlockTintSource> layers, Block... blocks) {
        for (Block block : blocks) {
            sources.put(block, layers);
        }
    }

    /** The colour of tint layer tintIndex at pos (outside a world when level or pos is null); -1 when untinted. */
    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        List<BlockTintSource> layers = sources.get(state.getBlock());
        if (layers == null || tintIndex < 0 || tintIndex >= layers.size()) {
            return -1;
        }
        BlockTintSource source = layers.get(tintIndex);
        return level == null || pos == null ? source.color(state) : source.colorInWorld(state, level, pos);
    }
}
