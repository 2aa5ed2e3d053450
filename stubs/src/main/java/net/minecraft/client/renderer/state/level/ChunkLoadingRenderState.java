// Stand-in for Minecraft 26.x ChunkLoadingRenderState: chunk-loading facts of one frame (none kept).
package net.minecraft.client.renderer.state.level;

public class ChunkLoadingRenderState {
}
