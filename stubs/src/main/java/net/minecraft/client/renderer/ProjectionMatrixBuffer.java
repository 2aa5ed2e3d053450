// Stand-in for Minecraft 26.x ProjectionMatrixBuffer: a named uniform buffer holding one projection matrix.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;

public class ProjectionMatrixBuffer implements AutoCloseable {
    private final GpuBuffer buffer;

    public ProjectionMatrixBuffer(String name) {
        this.buffer = new GpuBuffer(name, 0, 64);
    }

    /** Writes {@code projection} and returns the buffer's slice. */
    public GpuBufferSlice getBuffer(Matrix4f projection) {
        return buffer.slice();
    }

    @Override
    public void close() {
        buffer.close();
    }
}
