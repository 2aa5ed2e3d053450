// Stand-in for Minecraft 26.x com.mojang.blaze3d.platform.PolygonMode: filled or wireframe (no GPU).
package com.mojang.blaze3d.platform;

/** How polygons are rasterised. */
public enum PolygonMode {
    FILL,
    WIREFRAME
}
