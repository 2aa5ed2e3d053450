// Stand-in for Minecraft 26.x com.mojang.blaze3d.PrimitiveTopology: how vertices form primitives (no GPU).
package com.mojang.blaze3d;

public enum PrimitiveTopology {
    TRIANGLES,
    QUADS
}
