// Stand-in for Minecraft 26.x com.mojang.blaze3d.platform.PolygonMode: filled or wireframe (no GPU).
package com.mojang.blaze3d.platform;

public enum PolygonMode {
    FILL
}
