// Stand-in for Minecraft 26.x VertexFormat: a named vertex layout with its size in bytes (no GPU).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;
    private final int vertexSize;

    public VertexFormat(String name, int vertexSize) {
        this.name = name;
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Index element type of an index buffer. */
    public enum IndexType {
        INT(4);

        public final int bytes;

        IndexType(int bytes) {
            this.bytes = bytes;
        }
    }
}
