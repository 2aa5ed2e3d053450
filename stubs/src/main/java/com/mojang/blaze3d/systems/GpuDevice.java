// Stand-in for Minecraft 26.x GpuDevice: hands out command encoders and sized buffers (no GPU).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlCommandEncoder;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    private final CommandEncoderBackend backend = new GlCommandEncoder();

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(backend);
    }

    /**
     * Only the data's remaining byte count is used and nothing is uploaded, unlike Minecraft's
     * device, which fills the new buffer with the data.
     */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return new GpuBuffer(label.get(), usage, data.remaining());
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(label.get(), usage, size);
    }
}
