// Stand-in for Minecraft 26.x com.mojang.blaze3d.ProjectionType: perspective or orthographic (no GPU).
package com.mojang.blaze3d;

public enum ProjectionType {
    PERSPECTIVE,
    ORTHOGRAPHIC
}
