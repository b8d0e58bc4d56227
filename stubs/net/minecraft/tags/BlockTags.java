// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = new TagKey<>("leaves");
    public static final TagKey<Block> CLIMBABLE = new TagKey<>("climbable");
    public static final TagKey<Block> FIRE = new TagKey<>("fire");
    public static final TagKey<Block> ICE = new TagKey<>("ice");
    public static final TagKey<Block> CAMPFIRES = new TagKey<>("campfires");

    private BlockTags() {
    }
}
