// Stand-in for Minecraft 26.x GpuTextureView: a view of one GpuTexture (no GPU).
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }

    @Override
    public String toString() {
        return "view of " + texture.getLabel();
    }
}
