// Stand-in for Minecraft 26.x LevelRenderState: what was extracted from a level for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The camera and level facts extracted for a frame. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final ChunkLoadingRenderState chunkLoadingRenderState = new ChunkLoadingRenderState();
    /** Dimension of the level last extracted (null before). */
    public ResourceKey<Level> dimension;
    public long gameTime;
}
