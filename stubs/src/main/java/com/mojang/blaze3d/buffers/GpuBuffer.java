// Stand-in for Minecraft 26.x GpuBuffer: a labelled size, no memory on any GPU.
package com.mojang.blaze3d.buffers;

public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final long size;

    public GpuBuffer(String label, int usage, long size) {
        this.label = label;
        this.size = size;
    }

    public long size() {
        return size;
    }

    /** The whole buffer as a slice. */
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    public GpuBufferSlice slice(long offset, long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + label + ", " + size + " bytes]";
    }
}
