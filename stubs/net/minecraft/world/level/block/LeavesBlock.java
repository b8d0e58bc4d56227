// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(String id) {
        super(id);
    }
}
