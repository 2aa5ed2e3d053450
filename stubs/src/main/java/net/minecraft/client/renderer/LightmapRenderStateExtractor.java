// Stand-in for Minecraft 26.x LightmapRenderStateExtractor: decides each frame whether the lightmap needs redrawing.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

public class LightmapRenderStateExtractor {
    private boolean needsUpdate = true;

    /** Copies the update flag into {@code state} and clears it. */
    public void extract(LightmapRenderState state, float partialTick) {
        state.needsUpdate = needsUpdate;
        needsUpdate = false;
    }
}
