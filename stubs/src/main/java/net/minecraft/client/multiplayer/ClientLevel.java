// Stand-in for Minecraft 26.x ClientLevel: the client's copy of one dimension, filled by the server's packets.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    /** Random display ticks per client tick in the box around the player. */
    private static final int RANDOM_TICKS = 12;
    /** Half-size of that box. */
    private static final int RANDOM_RANGE = 16;
    /** Every block this close to the player gets a display tick each client tick. */
    private static final int NEAR_RANGE = 2;

    private final ClientChunkCache chunkSource;
    private int particles;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, int minY, int height) {
        super(dimension, true, minY, height);
        this.chunkSource = new ClientChunkCache(this);
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** One client tick of time (the stand-in sends no time packets). */
    public void tickTime() {
        gameTime++;
    }

    /** Display ticks of a few random blocks around (x, y, z) and of every block very near. */
    public void animateTick(int x, int y, int z) {
        for (int i = 0; i < RANDOM_TICKS; i++) {
            animateBlock(new BlockPos(
                    x + random.nextInt(RANDOM_RANGE) - random.nextInt(RANDOM_RANGE),
                    y + random.nextInt(RANDOM_RANGE) - random.nextInt(RANDOM_RANGE),
                    z + random.nextInt(RANDOM_RANGE) - random.nextInt(RANDOM_RANGE)));
        }
        for (int dx = -NEAR_RANGE; dx <= NEAR_RANGE; dx++) {
            for (int dy = -NEAR_RANGE; dy <= NEAR_RANGE; dy++) {
                for (int dz = -NEAR_RANGE; dz <= NEAR_RANGE; dz++) {
                    animateBlock(new BlockPos(x + dx, y + dy, z + dz));
                }
            }
        }
    }

    private void animateBlock(BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.isAir()) {
            state.getBlock().animateTick(state, this, pos, random);
        }
    }

    /** Counts the particle (nothing is drawn). */
    @Override
    public void addParticle(String type, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    /** Particles added since the last call; resets the count. */
    public int particleCount() {
        int count = particles;
        particles = 0;
        return count;
    }

    /** Tells the renderer about the change while this is the client's current level. */
    @Override
    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState now, int flags) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.level == this && minecraft.levelExtractor != null) {
            minecraft.levelExtractor.blockChanged(pos, flags);
        }
    }

    @Override
    public String toString() {
        return "ClientLevel[" + dimension().identifier() + "]";
    }
}
