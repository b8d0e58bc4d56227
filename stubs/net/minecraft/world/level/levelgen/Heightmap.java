// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** Highest non-air block. */
        WORLD_SURFACE,
        /** Highest block with a collision shape or a fluid, leaves not counted. */
        MOTION_BLOCKING_NO_LEAVES
    }
}
