// Stand-in for Minecraft 26.x ProjectionMatrixBuffer: a named uniform buffer holding one projection matrix.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;

/** A one-matrix uniform buffer; remembers the last matrix written. */
public class ProjectionMatrixBuffer implements AutoCloseable {
    private final GpuBuffer buffer;
    private final Matrix4f last = new Matrix4f();

    public ProjectionMatrixBuffer(String name) {
        this.buffer = new GpuBuffer(name, 0, 64);
    }

    /** Writes {@code projection} and returns the buffer's slice. */
    public GpuBufferSlice getBuffer(Matrix4f projection) {
        last.set(projection);
        return buffer.slice();
    }

    /** The last matrix written. */
    public Matrix4f last() {
        return new Matrix4f(last);
    }

    @Override
    public void close() {
        buffer.close();
    }
}
