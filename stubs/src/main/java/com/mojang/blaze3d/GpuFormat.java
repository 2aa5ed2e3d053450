// Stand-in for Minecraft 26.x com.mojang.blaze3d.GpuFormat: texture formats by name only (no GPU).
package com.mojang.blaze3d;

public enum GpuFormat {
    RGBA8_UNORM,
    DEPTH32_FLOAT
}
