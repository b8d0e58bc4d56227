// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

/** A view of one 16x16x16 section of a chunk. */
public class LevelChunkSection {
    private final ClientLevel level;
    private final ChunkPos chunk;
    private final int sectionY;

    public LevelChunkSection(ClientLevel level, ChunkPos chunk, int sectionY) {
        this.level = level;
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(chunk.getMinBlockX() + (x & 15), (sectionY << 4) + (y & 15),
                chunk.getMinBlockZ() + (z & 15)));
    }

    public boolean hasOnlyAir() {
        return !maybeHas(state -> !state.isAir());
    }

    /** False only when no block of the section matches; an untouched section is the flat base. */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        if (!level.sectionTouched(chunk.x, sectionY, chunk.z)) {
            for (int y = 0; y < 16; y++) {
                if (predicate.test(level.baseState((sectionY << 4) + y))) return true;
            }
            return false;
        }
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (predicate.test(getBlockState(x, y, z))) return true;
                }
            }
        }
        return false;
    }
}
