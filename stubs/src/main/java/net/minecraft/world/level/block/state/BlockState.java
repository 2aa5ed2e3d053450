// Stand-in for Minecraft 26.x BlockState: a block with its property values (value object).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    public boolean isAir() { return block == Blocks.AIR; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> p) {
        T v = (T) values.get(p);
        if (v == null) throw new IllegalArgumentException("No property " + p.getName() + " on " + block);
        return v;
    }

    public <T> BlockState setValue(Property<T> p, T v) {
        // Any property is accepted and added, and a new object is built on each call. Minecraft
        // throws for a property or value the block lacks and returns a shared, pre-built state, so
        // states that are == there are only equals here.
        Map<Property<?>, Object> m = new LinkedHashMap<>(values);
        m.put(p, v);
        return new BlockState(block, m);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape(this, level, pos);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction dir,
                                  BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return block.updateShapeOf(this, level, ticks, pos, dir, neighborPos, neighborState, random);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) {
        block.entityInsideOf(this, level, pos, entity);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        StringBuilder sb = new StringBuilder(block.toString()).append('[');
        values.forEach((k, v) -> sb.append(k.getName()).append('=').append(v.toString().toLowerCase()).append(','));
        sb.setCharAt(sb.length() - 1, ']');
        return sb.toString();
    }
}
