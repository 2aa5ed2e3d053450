// Stand-in for Minecraft 26.x DynamicUniforms: per-draw transform uniforms, handed out as buffer slices (no GPU).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

public class DynamicUniforms {
    /** Bytes of one transform block: two matrices, a vec4 and a vec3 (padded). */
    private static final int TRANSFORM_SIZE = 64 + 16 + 16 + 64;

    private final GpuBuffer buffer = new GpuBuffer("dynamic transforms", 0, TRANSFORM_SIZE * 256L);
    private int next;

    /** A slice for one draw's transforms. */
    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset,
            Matrix4fc textureMatrix) {
        int index = next;
        next = (next + 1) % 256;
        return buffer.slice((long) index * TRANSFORM_SIZE, TRANSFORM_SIZE);
    }
}
