// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plain block: one collision shape, an occlusion flag, an optional fluid, light, map colour and
 * the tags it belongs to. Set up once in {@link Blocks} through the package-private setters.
 */
public class Block implements ItemLike {
    private final String id;
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();
    private final Map<Property<?>, Comparable<?>> defaults = new HashMap<>();
    private VoxelShape shape = Shapes.block();
    private boolean occludes = true;
    private FluidState fluid = FluidState.EMPTY;
    private int light;
    private MapColor mapColor = MapColor.STONE;
    private BlockState defaultState;
    private Item item;

    public Block(String id) {
        this.id = id;
        this.defaultState = stateFor(Map.of());
    }

    Block shape(VoxelShape shape) {
        this.shape = shape;
        return this;
    }

    Block noOcclusion() {
        this.occludes = false;
        return this;
    }

    Block fluid(FluidState fluid) {
        this.fluid = fluid;
        return this;
    }

    Block light(int light) {
        this.light = light;
        return this;
    }

    Block color(MapColor color) {
        this.mapColor = color;
        return this;
    }

    @SafeVarargs
    final Block tags(TagKey<Block>... tags) {
        this.tags.addAll(Set.of(tags));
        return this;
    }

    <T extends Comparable<T>> Block property(Property<T> property, T defaultValue) {
        defaults.put(property, defaultValue);
        this.defaultState = stateFor(defaults);
        return this;
    }

    /** The interned state with exactly these property values. */
    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean hasTag(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public boolean isAir() {
        return this == Blocks.AIR;
    }

    public boolean canOcclude() {
        return occludes;
    }

    public FluidState getFluidState() {
        return fluid;
    }

    public MapColor getMapColor() {
        return mapColor;
    }

    /**
     * This stub ignores the state, so an unlit campfire still reports its full light, whereas in
     * the game campfires give light only while LIT.
     */
    public int lightEmission(BlockState state) {
        return light;
    }

    /** Collision shape of one of this block's states; doors and gates depend on OPEN. */
    public VoxelShape collisionShape(BlockState state) {
        return shape;
    }

    public String getDescriptionId() {
        return "block.minecraft." + id;
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    /**
     * This stub makes a BlockItem on the first call for any block, even air, water and lava, which
     * give Items.AIR in the game; so a stack of Blocks.AIR.asItem() is not empty here.
     */
    @Override
    public synchronized Item asItem() {
        if (item == null) {
            item = new BlockItem(this);
        }
        return item;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
