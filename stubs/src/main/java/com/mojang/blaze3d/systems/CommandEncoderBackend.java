// Stand-in for Minecraft 26.x CommandEncoderBackend: the device-side commands behind a CommandEncoder (no GPU).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

import org.joml.Vector4fc;

/** Commands a device backend carries out for {@link CommandEncoder}. */
public interface CommandEncoderBackend {
    /** Clears all of {@code color} and {@code depth}. */
    void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth, double clearDepth);

    /** Clears the box (x, y, width, height) of {@code color} and {@code depth}. */
    void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth, double clearDepth,
            int x, int y, int width, int height);

    /** Clears all of {@code depth}. */
    void clearDepthTexture(GpuTexture depth, double clearDepth);
}
