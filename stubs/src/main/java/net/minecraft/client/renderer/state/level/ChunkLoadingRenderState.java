// Stand-in for Minecraft 26.x ChunkLoadingRenderState: how many chunks the level had when extracted.
package net.minecraft.client.renderer.state.level;

/** Chunk-loading facts of one frame. */
public class ChunkLoadingRenderState {
    /** Chunks loaded in the level at the last extract. */
    public int loadedChunks;
}
