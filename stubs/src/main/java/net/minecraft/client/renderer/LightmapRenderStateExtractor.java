// Stand-in for Minecraft 26.x LightmapRenderStateExtractor: decides each frame whether the lightmap needs redrawing.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

/** Fills a {@link LightmapRenderState}: an update is asked for once after each {@link #tick()}. */
public class LightmapRenderStateExtractor {
    private boolean needsUpdate = true;

    /** A game tick passed: light may have changed. */
    public void tick() {
        needsUpdate = true;
    }

    /** Copies the update flag into {@code state} and clears it. */
    public void extract(LightmapRenderState state, float partialTick) {
        state.needsUpdate = needsUpdate;
        needsUpdate = false;
    }
}
