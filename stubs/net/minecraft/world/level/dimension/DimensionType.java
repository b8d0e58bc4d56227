// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, boolean hasSkyLight, int monsterSpawnBlockLightLimit) {
    public static final DimensionType OVERWORLD = new DimensionType(false, true, 0);
}
