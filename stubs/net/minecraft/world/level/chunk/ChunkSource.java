// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.client.multiplayer.ClientLevel;

/** The level's chunk access: a chunk view inside the loaded radius, null outside it. */
public class ChunkSource {
    private final ClientLevel level;

    public ChunkSource(ClientLevel level) {
        this.level = level;
    }

    /**
     * Each call builds a new chunk view, while the game returns the same loaded chunk.
     */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ) ? new LevelChunk(level, chunkX, chunkZ) : null;
    }
}
