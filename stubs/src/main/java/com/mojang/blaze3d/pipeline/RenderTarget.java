// Stand-in for Minecraft 26.x RenderTarget: a labelled size with colour/depth texture objects (no GPU).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class RenderTarget {
    private final String label;
    private final boolean useDepth;
    private final GpuFormat format;
    public int width;
    public int height;
    protected GpuTexture colorTexture;
    protected GpuTexture depthTexture;
    protected GpuTextureView colorTextureView;
    protected GpuTextureView depthTextureView;

    protected RenderTarget(String label, boolean useDepth, GpuFormat format) {
        this.label = label;
        this.useDepth = useDepth;
        this.format = format;
    }

    public String getLabel() {
        return label;
    }

    /** Drops the textures and makes new ones at the new size. */
    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    /** Makes the colour (and depth) textures and views at {@code width}x{@code height}. */
    public void createBuffers(int width, int height) {
        this.width = width;
        this.height = height;
        this.colorTexture = new GpuTexture(label, format, width, height);
        this.colorTextureView = new GpuTextureView(colorTexture);
        if (useDepth) {
            this.depthTexture = new GpuTexture(label + " depth", GpuFormat.DEPTH32_FLOAT, width, height);
            this.depthTextureView = new GpuTextureView(depthTexture);
        }
    }

    /** Forgets the textures and views. */
    public void destroyBuffers() {
        colorTexture = null;
        colorTextureView = null;
        depthTexture = null;
        depthTextureView = null;
    }

    /** A depth copy from {@code other} (sizes must match, as on a GPU). */
    public void copyDepthFrom(RenderTarget other) {
        if (other.width != width || other.height != height) {
            throw new IllegalArgumentException("depth copy between different sizes: " + other.label + " "
                    + other.width + "x" + other.height + " -> " + label + " " + width + "x" + height);
        }
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    public GpuTextureView getDepthTextureView() {
        return depthTextureView;
    }

    @Override
    public String toString() {
        return label + " " + width + "x" + height;
    }
}
