// Stand-in for Minecraft 26.x com.mojang.blaze3d.textures.FilterMode: texture filtering by name (no GPU).
package com.mojang.blaze3d.textures;

/** Texture sampling filter. */
public enum FilterMode {
    NEAREST,
    LINEAR
}
