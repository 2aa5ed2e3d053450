// Stand-in for Minecraft 26.x BufferBuilder: writes position/uv/colour vertices into plain bytes (no GPU).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.PrimitiveTopology;

public class BufferBuilder {
    private final ByteBufferBuilder bytes;
    private final int start;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology topology, VertexFormat format) {
        this.bytes = bytes;
        this.start = bytes.position();
    }

    /** Starts a vertex at (x, y, z). */
    public BufferBuilder addVertex(float x, float y, float z) {
        bytes.reserve(12).putFloat(x).putFloat(y).putFloat(z);
        vertices++;
        return this;
    }

    public BufferBuilder setUv(float u, float v) {
        bytes.reserve(8).putFloat(u).putFloat(v);
        return this;
    }

    public BufferBuilder setColor(int argb) {
        bytes.reserve(4).putInt(argb);
        return this;
    }

    /** The written vertices; throws when none were added. */
    public MeshData buildOrThrow() {
        if (vertices == 0) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return new MeshData(bytes.copyFrom(start));
    }
}
