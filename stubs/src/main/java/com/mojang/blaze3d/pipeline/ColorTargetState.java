// Stand-in for Minecraft 26.x ColorTargetState: blend, format and write mask of a pipeline's colour output (no GPU).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

import java.util.Optional;

public record ColorTargetState(Optional<BlendFunction> blendFunction, GpuFormat format, int writeMask) {
    /** No blending, RGBA8, all channels written. */
    public static final ColorTargetState DEFAULT = new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 0xF);
}
