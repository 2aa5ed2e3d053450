// Stand-in for Minecraft 26.x RenderBuffers: a set of vertex buffer packs (no GPU).
package net.minecraft.client.renderer;

public class RenderBuffers {
    public RenderBuffers(int sectionBufferPacks) {
    }
}
