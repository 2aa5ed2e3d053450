// Stand-in for Minecraft 26.x Lightmap: the light texture, never drawn (no GPU).
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

public class Lightmap {
    /** Redraws the light texture when {@code state} asks for it. */
    public void render(LightmapRenderState state) {
    }
}
