// Stand-in for Minecraft 26.x GpuBuffer: a labelled size, no memory on any GPU.
package com.mojang.blaze3d.buffers;

/** A GPU buffer as far as the stand-in knows it: a label, a usage and a size in bytes. */
public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final int usage;
    private final long size;
    private boolean closed;

    public GpuBuffer(String label, int usage, long size) {
        this.label = label;
        this.usage = usage;
        this.size = size;
    }

    public String getLabel() {
        return label;
    }

    public int usage() {
        return usage;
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

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + label + ", " + size + " bytes]";
    }
}
