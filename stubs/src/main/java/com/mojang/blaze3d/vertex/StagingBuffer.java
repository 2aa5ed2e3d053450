// Stand-in for Minecraft 26.x StagingBuffer: only the upload callback type the mod names (no GPU).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

public final class StagingBuffer {
    private StagingBuffer() {
    }

    /** Copies staged bytes into their place in a GPU buffer. */
    @FunctionalInterface
    public interface Uploader {
        void upload(ByteBuffer data, GpuBufferSlice destination);
    }
}
