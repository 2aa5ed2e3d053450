// Stand-in for Minecraft 26.x GpuTextureView: a view of one GpuTexture (no GPU).
package com.mojang.blaze3d.textures;

/** A view of a {@link GpuTexture}, bound to passes as a sampler or render attachment. */
public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "view of " + texture.getLabel();
    }
}
