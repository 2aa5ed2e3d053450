// Stand-in for Minecraft 26.x CommandEncoderBackend: the device-side commands behind a CommandEncoder (no GPU).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

import org.joml.Vector4fc;

public interface CommandEncoderBackend {
    void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth, double clearDepth);

    /** Clears only the box (x, y, width, height). */
    void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth, double clearDepth,
            int x, int y, int width, int height);

    void clearDepthTexture(GpuTexture depth, double clearDepth);
}
