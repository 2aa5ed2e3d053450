// Stand-in for Minecraft 26.x LightmapRenderState: whether the lightmap must be redrawn this frame.
package net.minecraft.client.renderer.state;

public class LightmapRenderState {
    public boolean needsUpdate;
}
