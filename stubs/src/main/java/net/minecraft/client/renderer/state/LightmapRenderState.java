// Stand-in for Minecraft 26.x LightmapRenderState: whether the lightmap must be redrawn this frame.
package net.minecraft.client.renderer.state;

/** The lightmap inputs of a frame; only the update flag is kept. */
public class LightmapRenderState {
    public boolean needsUpdate;
}
