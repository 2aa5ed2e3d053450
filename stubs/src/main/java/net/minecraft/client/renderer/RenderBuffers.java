// Stand-in for Minecraft 26.x RenderBuffers: a set of vertex buffer packs, known by count (no GPU).
package net.minecraft.client.renderer;

/** Buffer packs used while compiling and drawing; only their number is kept. */
public class RenderBuffers {
    private final int sectionBufferPacks;

    public RenderBuffers(int sectionBufferPacks) {
        this.sectionBufferPacks = sectionBufferPacks;
    }

    public int sectionBufferPacks() {
        return sectionBufferPacks;
    }
}
