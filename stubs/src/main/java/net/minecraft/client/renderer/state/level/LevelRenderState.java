// Stand-in for Minecraft 26.x LevelRenderState: what was extracted from a level for one frame.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final ChunkLoadingRenderState chunkLoadingRenderState = new ChunkLoadingRenderState();
}
