// Stand-in for Minecraft 26.x DefaultVertexFormat: the vertex layouts the mod names (no GPU).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** Position (3 floats), UV (2 floats), colour (4 bytes): 24 bytes. */
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR", 24);

    private DefaultVertexFormat() {
    }
}
