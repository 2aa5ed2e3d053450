// Stand-in for Minecraft 26.x ClientChunkCache: the client level's view of its chunk map.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;

public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** True when chunk (x, z) is loaded in the client level. */
    @Override
    public boolean hasChunk(int x, int z) {
        return level.getChunk(x, z) != null;
    }

    /** Per-frame section tracking swap; nothing is tracked in the stand-in. */
    public void flipUpdateTrackingSets() {
    }
}
