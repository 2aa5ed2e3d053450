// Stand-in for Minecraft 26.x NetherPortalBlock: plain nether portal rules (frame check, transition, particles).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.portal.PortalShape;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class NetherPortalBlock extends Block implements Portal {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    /** Ticks a player stands in the portal before it takes them. */
    public static final int PLAYER_TRANSITION_TICKS = 80;

    public NetherPortalBlock(String id) {
        super(id, false);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getValue(AXIS) == Direction.Axis.X
                ? Shapes.box(0, 0, 0.375, 1, 1, 0.625) : Shapes.box(0.375, 0, 0, 0.625, 1, 1);
    }

    /** Disappears when a change in its own plane leaves the frame incomplete. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        Direction.Axis facing = direction.getAxis();
        Direction.Axis axis = state.getValue(AXIS);
        boolean acrossPlane = facing != axis && facing.isHorizontal();
        if (!acrossPlane && !neighborState.is(this) && !PortalShape.findAnyShape(level, pos, axis).isComplete()) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Every entity is marked here, whereas Minecraft first asks whether the entity can use a
        // portal at all.
        entity.setAsInsidePortal(this, pos);
    }

    @Override
    public int getPortalTransitionTime(ServerLevel level, Entity entity) {
        // This is always 80 for any player, whereas Minecraft shortens the delay for players in
        // creative mode.
        return entity instanceof Player ? PLAYER_TRANSITION_TICKS : 0;
    }

    /** Vanilla: the other of overworld and nether, X and Z scaled by 8, no portal search. */
    @Override
    public TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        boolean toNether = level.dimension() != Level.NETHER;
        ServerLevel dest = level.getServer().getLevel(toNether ? Level.NETHER : Level.OVERWORLD);
        if (dest == null) return null;
        double scale = toNether ? 1 / 8.0 : 8.0;
        Vec3 p = entity.position();
        double y = Math.max(dest.getMinY() + 1, Math.min(p.y, dest.getMaxY() - 2));
        Vec3 target = new Vec3(p.x * scale, y, p.z * scale);
        return new TeleportTransition(dest, target, entity.getDeltaMovement(), entity.getYRot(), entity.getXRot());
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        for (int i = 0; i < 4; i++) {
            // No ambient sound is played, and the particles start motionless inside the block,
            // whereas Minecraft gives them a velocity.
            level.addParticle("portal", pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(),
                    pos.getZ() + random.nextDouble(), 0, 0, 0);
        }
    }
}
