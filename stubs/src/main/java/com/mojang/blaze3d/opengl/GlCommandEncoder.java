// Stand-in for Minecraft 26.x GlCommandEncoder: the OpenGL backend, here recording clears on the textures (no GL).
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.systems.CommandEncoderBackend;
import com.mojang.blaze3d.textures.GpuTexture;

import org.joml.Vector4fc;

/** The GL command backend; each clear is recorded on the cleared textures instead of issued to GL. */
public class GlCommandEncoder implements CommandEncoderBackend {
    @Override
    public void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth,
            double clearDepth) {
        color.recordClear(null);
        depth.recordClear(null);
    }

    @Override
    public void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth,
            double clearDepth, int x, int y, int width, int height) {
        int[] box = {x, y, width, height};
        color.recordClear(box);
        depth.recordClear(box);
    }

    @Override
    public void clearDepthTexture(GpuTexture depth, double clearDepth) {
        depth.recordClear(null);
    }
}
