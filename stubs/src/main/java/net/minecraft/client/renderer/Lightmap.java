// Stand-in for Minecraft 26.x Lightmap: counts redraws of the light texture (no GPU).
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

/** The light texture; counts the renders that had something to update. */
public class Lightmap {
    /** Renders that updated the texture. */
    public int updates;

    /** Redraws the light texture when {@code state} asks for it. */
    public void render(LightmapRenderState state) {
        if (state.needsUpdate) {
            updates++;
        }
    }
}
