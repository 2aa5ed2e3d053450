// Stand-in for Minecraft 26.x Block: a block type with its collision shape and update hooks.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    private final String id;
    private final boolean solid;
    private BlockState defaultState;

    public Block(String id, boolean solid) {
        this.id = id;
        this.solid = solid;
        // Every block starts with a property-less state, whereas vanilla builds the default state
        // from the block's state definition.
        this.defaultState = new BlockState(this, Map.of());
    }

    protected void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The registry id, e.g. minecraft:stone. */
    public String id() {
        return id;
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return solid ? Shapes.block() : Shapes.empty();
    }

    /** The outline shape the crosshair ray hits. */
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return this == Blocks.AIR ? Shapes.empty() : Shapes.block();
    }

    /** Reacts to a neighbour's change; returns the state this block should now have. */
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        return state;
    }

    public final BlockState updateShapeOf(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                          Direction direction, BlockPos neighborPos, BlockState neighborState,
                                          RandomSource random) {
        return updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public final void entityInsideOf(BlockState state, Level level, BlockPos pos, Entity entity) {
        entityInside(state, level, pos, entity);
    }

    /** Client-side random display tick (particles). */
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
