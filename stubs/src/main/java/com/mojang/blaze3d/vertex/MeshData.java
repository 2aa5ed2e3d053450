// Stand-in for Minecraft 26.x MeshData: built vertex bytes with their count (no GPU).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.PrimitiveTopology;

import java.nio.ByteBuffer;

/** Vertices built by a {@link BufferBuilder}. */
public class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;
    private final int vertexCount;
    private final PrimitiveTopology topology;
    private final VertexFormat format;

    public MeshData(ByteBuffer vertexBuffer, int vertexCount, PrimitiveTopology topology, VertexFormat format) {
        this.vertexBuffer = vertexBuffer;
        this.vertexCount = vertexCount;
        this.topology = topology;
        this.format = format;
    }

    public ByteBuffer vertexBuffer() {
        return vertexBuffer;
    }

    public int vertexCount() {
        return vertexCount;
    }

    public PrimitiveTopology topology() {
        return topology;
    }

    public VertexFormat format() {
        return format;
    }

    @Override
    public void close() {
    }
}
