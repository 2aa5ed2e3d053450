// Stand-in for Minecraft 26.x GpuSampler: a sampler described by its filter (no GPU).
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter) {
}
