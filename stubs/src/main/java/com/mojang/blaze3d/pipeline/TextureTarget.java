// Stand-in for Minecraft 26.x TextureTarget: an offscreen RenderTarget created at a size (no GPU).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth, GpuFormat format) {
        super(label, useDepth, format);
        createBuffers(width, height);
    }
}
