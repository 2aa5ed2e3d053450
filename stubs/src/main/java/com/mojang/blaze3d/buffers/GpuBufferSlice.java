// Stand-in for Minecraft 26.x GpuBufferSlice: a range of a GpuBuffer (no GPU).
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
