// Stand-in for Minecraft 26.x MeshData: built vertex bytes with their count (no GPU).
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;

    public MeshData(ByteBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public ByteBuffer vertexBuffer() {
        return vertexBuffer;
    }

    @Override
    public void close() {
    }
}
