// Stand-in for Minecraft 26.x UberGpuBuffer: one shared buffer split into per-owner allocations (no GPU).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.GpuDevice;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class UberGpuBuffer {
    private final String label;
    private final Map<Object, Staged> staged = new LinkedHashMap<>();
    private GpuBuffer buffer;
    private long used;

    public UberGpuBuffer(String label) {
        this.label = label;
    }

    /** Stages {@code bytes} for {@code owner}, replacing an earlier staged upload. */
    public boolean addAllocation(Object owner, UploadCallback<?> callback, ByteBuffer bytes) {
        staged.put(owner, new Staged(callback, bytes));
        return true;
    }

    /** Places every staged allocation; true when anything was uploaded. */
    public boolean uploadStagedAllocations(GpuDevice device, StagingBuffer.Uploader uploader) {
        if (staged.isEmpty()) {
            return false;
        }
        long needed = used;
        for (Staged s : staged.values()) {
            needed += s.bytes.remaining();
        }
        if (buffer == null || buffer.size() < needed) {
            buffer = device.createBuffer(() -> label, 0, Math.max(needed, 1024));
        }
        for (Staged s : staged.values()) {
            GpuBufferSlice slice = buffer.slice(used, s.bytes.remaining());
            used += s.bytes.remaining();
            uploader.upload(s.bytes, slice);
            s.callback.onUploaded(slice);
        }
        staged.clear();
        return true;
    }

    /** Drops a staged upload of {@code owner}. */
    public void removeAllocation(Object owner) {
        staged.remove(owner);
    }

    /** Told where an owner's bytes went. */
    @FunctionalInterface
    public interface UploadCallback<T> {
        void onUploaded(GpuBufferSlice slice);
    }

    private record Staged(UploadCallback<?> callback, ByteBuffer bytes) {
    }
}
