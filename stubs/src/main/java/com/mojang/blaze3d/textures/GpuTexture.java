// Stand-in for Minecraft 26.x GpuTexture: a labelled size that remembers its last clear (no GPU).
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.GpuFormat;

/**
 * A texture as far as the stand-in knows it: label, size, format, and how many times it was
 * cleared and the box of the last clear (null = the whole texture).
 */
public class GpuTexture implements AutoCloseable {
    private final String label;
    private final GpuFormat format;
    private final int width;
    private final int height;
    private boolean closed;
    /** Number of clears recorded by the command encoder. */
    public int clearCount;
    /** {x, y, width, height} of the last clear, or null when it covered the whole texture. */
    public int[] lastClearBox;

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.format = format;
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

    public GpuFormat getFormat() {
        return format;
    }

    public int getWidth(int mipLevel) {
        return Math.max(1, width >> mipLevel);
    }

    public int getHeight(int mipLevel) {
        return Math.max(1, height >> mipLevel);
    }

    /** Records one clear; {@code box} null means the whole texture. */
    public void recordClear(int[] box) {
        clearCount++;
        lastClearBox = box;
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
        return "GpuTexture[" + label + " " + width + "x" + height + "]";
    }
}
