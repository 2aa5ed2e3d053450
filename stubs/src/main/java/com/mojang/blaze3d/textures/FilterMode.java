// Stand-in for Minecraft 26.x com.mojang.blaze3d.textures.FilterMode: texture filtering by name (no GPU).
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
