// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;

/** The blocks the mod names, plus the ones the stand-in level is built from. */
public final class Blocks {
    public static final Block AIR = new Block("air").shape(Shapes.empty()).noOcclusion().color(MapColor.NONE);
    public static final Block STONE = new Block("stone");
    public static final Block BEDROCK = new Block("bedrock");
    public static final Block GRASS_BLOCK = new GrassBlock("grass_block").color(MapColor.GRASS);
    public static final Block WATER = new Block("water").shape(Shapes.empty()).noOcclusion()
            .fluid(FluidState.WATER_SOURCE).color(MapColor.WATER);
    public static final Block LAVA = new Block("lava").shape(Shapes.empty()).noOcclusion()
            .fluid(FluidState.LAVA_SOURCE).light(15).color(MapColor.FIRE);
    public static final Block OAK_LEAVES = new LeavesBlock("oak_leaves").noOcclusion()
            .tags(BlockTags.LEAVES).color(MapColor.PLANT);
    public static final Block ICE = new Block("ice").noOcclusion().tags(BlockTags.ICE).color(MapColor.ICE);
    public static final Block PACKED_ICE = new Block("packed_ice").tags(BlockTags.ICE).color(MapColor.ICE);
    public static final Block BLUE_ICE = new Block("blue_ice").tags(BlockTags.ICE).color(MapColor.ICE);
    public static final Block FROSTED_ICE = new Block("frosted_ice").noOcclusion().tags(BlockTags.ICE)
            .color(MapColor.ICE);
    public static final Block MAGMA_BLOCK = new Block("magma_block").light(3).color(MapColor.NETHER);
    public static final Block CACTUS = new Block("cactus").shape(Shapes.box(1, 0, 1, 15, 15, 15)).noOcclusion()
            .color(MapColor.PLANT);
    public static final Block SWEET_BERRY_BUSH = new Block("sweet_berry_bush").shape(Shapes.empty()).noOcclusion()
            .color(MapColor.PLANT);
    public static final Block WITHER_ROSE = new Block("wither_rose").shape(Shapes.empty()).noOcclusion()
            .color(MapColor.PLANT);
    /**
     * In this stub powder snow never collides, whereas in the game it holds up entities that can
     * walk on it, such as those wearing leather boots, and gives falling entities a shape.
     */
    public static final Block POWDER_SNOW = new Block("powder_snow").shape(Shapes.empty()).noOcclusion()
            .color(MapColor.SNOW);
    public static final Block CAMPFIRE = new Block("campfire").shape(Shapes.box(0, 0, 0, 16, 7, 16)).noOcclusion()
            .property(BlockStateProperties.LIT, true).light(15).tags(BlockTags.CAMPFIRES).color(MapColor.PODZOL);
    public static final Block SOUL_CAMPFIRE = new Block("soul_campfire").shape(Shapes.box(0, 0, 0, 16, 7, 16))
            .noOcclusion().property(BlockStateProperties.LIT, true).light(10).tags(BlockTags.CAMPFIRES)
            .color(MapColor.PODZOL);
    public static final Block IRON_DOOR = new DoorBlock("iron_door").color(MapColor.METAL);
    public static final Block COBWEB = new Block("cobweb").shape(Shapes.empty()).noOcclusion().color(MapColor.WOOL);
    public static final Block POINTED_DRIPSTONE = new Block("pointed_dripstone").shape(Shapes.box(5, 0, 5, 11, 16, 11))
            .noOcclusion().color(MapColor.TERRACOTTA_BROWN);
    /**
     * In this stub scaffolding always collides as the top slab, whereas in the game it gives that
     * shape only to entities above it that are not descending, and usually no shape otherwise.
     */
    public static final Block SCAFFOLDING = new Block("scaffolding").shape(Shapes.box(0, 14, 0, 16, 16, 16))
            .noOcclusion().tags(BlockTags.CLIMBABLE).color(MapColor.PODZOL);
    public static final Block TORCH = new Block("torch").shape(Shapes.empty()).noOcclusion().light(14)
            .color(MapColor.NONE);

    private Blocks() {
    }
}
