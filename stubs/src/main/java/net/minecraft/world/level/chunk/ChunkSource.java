// Stand-in for Minecraft 26.x ChunkSource: which chunks a level holds.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    public abstract boolean hasChunk(int x, int z);
}
