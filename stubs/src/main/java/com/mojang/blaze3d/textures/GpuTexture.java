// Stand-in for Minecraft 26.x GpuTexture: a labelled size (no GPU).
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.GpuFormat;

public class GpuTexture {
    private final String label;
    private final int width;
    private final int height;

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    /** The GL texture name: 0, there is no GPU. */
    public int glId() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "GpuTexture[" + label + " " + width + "x" + height + "]";
    }
}
