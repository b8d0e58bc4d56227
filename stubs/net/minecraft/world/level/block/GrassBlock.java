// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.block;

public class GrassBlock extends Block {
    public GrassBlock(String id) {
        super(id);
    }
}
