// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A view of one 16x16 column of the level; it holds no blocks of its own. */
public class LevelChunk implements BlockGetter {
    private final ClientLevel level;
    private final ChunkPos pos;

    public LevelChunk(ClientLevel level, int chunkX, int chunkZ) {
        this.level = level;
        this.pos = new ChunkPos(chunkX, chunkZ);
    }

    public ChunkPos getPos() {
        return pos;
    }

    @Override
    public BlockState getBlockState(BlockPos blockPos) {
        return level.getBlockState(blockPos);
    }

    /** Y of the highest matching block at local x/z (0..15); world getHeight is this plus one. */
    public int getHeight(Heightmap.Types type, int localX, int localZ) {
        return level.getHeight(type, pos.getMinBlockX() + (localX & 15), pos.getMinBlockZ() + (localZ & 15)) - 1;
    }

    public LevelChunkSection[] getSections() {
        // Each call builds new section views, while the game returns its stored array.
        LevelChunkSection[] sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(level, pos, level.getSectionYFromSectionIndex(i));
        }
        return sections;
    }
}
