// Stand-in for Minecraft 26.x GlCommandEncoder: the OpenGL backend; clears do nothing (no GL).
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.systems.CommandEncoderBackend;
import com.mojang.blaze3d.textures.GpuTexture;

import org.joml.Vector4fc;

/**
 * Every clear here has an empty body; Minecraft's OpenGL encoder actually clears the given
 * textures.
 */
public class GlCommandEncoder implements CommandEncoderBackend {
    @Override
    public void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth,
            double clearDepth) {
    }

    @Override
    public void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth,
            double clearDepth, int x, int y, int width, int height) {
    }

    @Override
    public void clearDepthTexture(GpuTexture depth, double clearDepth) {
    }
}
