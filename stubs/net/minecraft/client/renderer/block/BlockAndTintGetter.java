// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockAndLightGetter;

/** A world that blocks and biome tints can be read from (the level implements it). */
public interface BlockAndTintGetter extends BlockAndLightGetter {
}
