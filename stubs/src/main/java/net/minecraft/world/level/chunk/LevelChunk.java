// Stand-in for Minecraft 26.x LevelChunk: a 16-wide column of 16x16x16 sections, all-air sections left empty.
package net.minecraft.world.level.chunk;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final ChunkPos pos;
    private final int minY;
    private final BlockState[][] sections;

    public LevelChunk(int cx, int cz, int minY, int height) {
        this.pos = new ChunkPos(cx, cz);
        this.minY = minY;
        this.sections = new BlockState[(height + 15) >> 4][];
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos p) {
        int s = (p.getY() - minY) >> 4;
        if (s < 0 || s >= sections.length || sections[s] == null) return Blocks.AIR.defaultBlockState();
        BlockState st = sections[s][index(p)];
        return st == null ? Blocks.AIR.defaultBlockState() : st;
    }

    /** Sets a block; returns the previous state. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        // Within the column this returns the earlier state even when it equals the new one, where
        // vanilla returns null; a y outside the column stores nothing and returns the given state.
        int s = (p.getY() - minY) >> 4;
        if (s < 0 || s >= sections.length) return state;
        BlockState old = getBlockState(p);
        if (sections[s] == null) {
            if (state.isAir()) return old;
            sections[s] = new BlockState[4096];
        }
        sections[s][index(p)] = state.isAir() ? null : state;
        return old;
    }

    private static int index(BlockPos p) {
        return (p.getY() & 15) << 8 | (p.getZ() & 15) << 4 | (p.getX() & 15);
    }

    /** Visits every non-air block with its world position. */
    public void forEachBlock(BiConsumer<BlockPos, BlockState> visitor) {
        for (int s = 0; s < sections.length; s++) {
            BlockState[] sec = sections[s];
            if (sec == null) continue;
            for (int i = 0; i < 4096; i++) {
                if (sec[i] != null) {
                    visitor.accept(new BlockPos(pos.x() * 16 + (i & 15), minY + s * 16 + (i >> 8),
                            pos.z() * 16 + (i >> 4 & 15)), sec[i]);
                }
            }
        }
    }

    /** A deep copy, as sent to a client. */
    public LevelChunk copy() {
        LevelChunk c = new LevelChunk(pos.x(), pos.z(), minY, sections.length * 16);
        for (int s = 0; s < sections.length; s++) {
            if (sections[s] != null) c.sections[s] = sections[s].clone();
        }
        return c;
    }
}
