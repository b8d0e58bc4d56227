// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block plus its property values. States are interned per block, so == works. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    public boolean isAir() {
        return block.isAir();
    }

    public boolean canOcclude() {
        return block.canOcclude();
    }

    public FluidState getFluidState() {
        return block.getFluidState();
    }

    public int getLightEmission() {
        return block.lightEmission(this);
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return block.getMapColor();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.collisionShape(this);
    }

    /**
     * The context is ignored and the collision shape is returned, unlike vanilla, where the
     * outline shape can differ from the collision shape (a fence collides 1.5 blocks tall but
     * outlines 1).
     */
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.collisionShape(this);
    }

    /**
     * The identity check with Shapes.block() means a full cube built with Shapes.box(0, 0, 0, 16,
     * 16, 16) gives false here, unlike vanilla, which compares the shape's extent.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return block.collisionShape(this) == Shapes.block();
    }

    /** Stand-in: a face is sturdy when the block is a full cube. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return isCollisionShapeFullBlock(level, pos);
    }

    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
        return isFaceSturdy(level, pos, Direction.UP);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        java.util.HashMap<Property<?>, Comparable<?>> next = new java.util.HashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }

    @Override
    public String toString() {
        return values.isEmpty() ? "Block{" + block + "}" : "Block{" + block + "}" + values;
    }
}
