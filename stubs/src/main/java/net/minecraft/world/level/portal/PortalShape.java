// Stand-in for Minecraft 26.x PortalShape: finds an obsidian frame's inner opening and fills it with portal blocks.
package net.minecraft.world.level.portal;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;

public class PortalShape {
    private static final int MIN_WIDTH = 2, MIN_HEIGHT = 3, MAX_SIZE = 21;

    private final Direction.Axis axis;
    private final Direction rightDir;
    private final BlockPos bottomLeft;
    private final int width;
    private final int height;
    private final int numPortalBlocks;

    private PortalShape(Direction.Axis axis, Direction rightDir, BlockPos bottomLeft, int width, int height, int numPortalBlocks) {
        this.axis = axis;
        this.rightDir = rightDir;
        this.bottomLeft = bottomLeft;
        this.width = width;
        this.height = height;
        this.numPortalBlocks = numPortalBlocks;
    }

    /** An empty, valid frame around {@code pos} along {@code preferred}, else the other axis. */
    public static Optional<PortalShape> findEmptyPortalShape(LevelAccessor level, BlockPos pos, Direction.Axis preferred) {
        for (Direction.Axis a : new Direction.Axis[]{preferred, preferred == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X}) {
            PortalShape s = findAnyShape(level, pos, a);
            if (s.isValid() && s.numPortalBlocks == 0) return Optional.of(s);
        }
        return Optional.empty();
    }

    /** The frame around {@code pos} along {@code axis}; invalid when there is none. */
    public static PortalShape findAnyShape(BlockGetter level, BlockPos pos, Direction.Axis axis) {
        Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction left = right.getOpposite();
        BlockPos p = pos;
        // The downward walk is bounded only by MAX_SIZE, not by the level's lowest Y as in
        // Minecraft.
        for (int i = 0; i < MAX_SIZE && isEmpty(level.getBlockState(p.below())); i++) p = p.below();
        if (!isEmpty(level.getBlockState(p)) || !isFrame(level.getBlockState(p.below()))) return invalid(axis, right);
        int toLeft = 0;
        while (toLeft < MAX_SIZE && isEmpty(level.getBlockState(p.relative(left))) && isFrame(level.getBlockState(p.relative(left).below()))) {
            p = p.relative(left);
            toLeft++;
        }
        if (!isFrame(level.getBlockState(p.relative(left)))) return invalid(axis, right);
        int width = 0;
        while (width <= MAX_SIZE && isEmpty(level.getBlockState(p.relative(right, width)))
                && isFrame(level.getBlockState(p.relative(right, width).below()))) width++;
        if (width < MIN_WIDTH || width > MAX_SIZE || !isFrame(level.getBlockState(p.relative(right, width)))) return invalid(axis, right);
        int height = 0, portals = 0;
        rows:
        for (; height <= MAX_SIZE; height++) {
            if (!isFrame(level.getBlockState(p.relative(left).above(height)))
                    || !isFrame(level.getBlockState(p.relative(right, width).above(height)))) break;
            for (int u = 0; u < width; u++) {
                BlockState s = level.getBlockState(p.relative(right, u).above(height));
                if (!isEmpty(s)) break rows;
                if (s.is(Blocks.NETHER_PORTAL)) portals++;
            }
        }
        for (int u = 0; u < width; u++) {
            if (!isFrame(level.getBlockState(p.relative(right, u).above(height)))) return invalid(axis, right);
        }
        if (height < MIN_HEIGHT || height > MAX_SIZE) return invalid(axis, right);
        return new PortalShape(axis, right, p, width, height, portals);
    }

    private static PortalShape invalid(Direction.Axis axis, Direction right) {
        return new PortalShape(axis, right, null, 0, 0, 0);
    }

    private static boolean isEmpty(BlockState s) {
        // Fire counts as filled here, so a frame with fire inside it is invalid. Minecraft treats
        // fire as empty, which is why lighting a frame finds its opening.
        return s.isAir() || s.is(Blocks.NETHER_PORTAL);
    }

    private static boolean isFrame(BlockState s) {
        return s.is(Blocks.OBSIDIAN);
    }

    public boolean isValid() {
        return bottomLeft != null;
    }

    public boolean isComplete() {
        return isValid() && numPortalBlocks == width * height;
    }

    /** Fills the opening with portal blocks (no neighbour updates). */
    public void createPortalBlocks(LevelAccessor level) {
        BlockState state = Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, axis);
        for (int v = 0; v < height; v++) {
            for (int u = 0; u < width; u++) {
                level.setBlock(bottomLeft.relative(rightDir, u).above(v), state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }
}
