// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class StairBlock extends Block {
    public StairBlock(String id) {
        super(id);
        // Bottom half plus the raised back (north) half.
        shape(Shapes.or(Shapes.box(0, 0, 0, 16, 8, 16), Shapes.box(0, 8, 0, 16, 16, 8)));
        noOcclusion();
    }
}
