// Stand-in for Minecraft 26.x CommandEncoder: opens render passes and forwards clears to its backend (no GPU).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import org.joml.Vector4fc;

public class CommandEncoder {
    private final CommandEncoderBackend backend;

    public CommandEncoder(CommandEncoderBackend backend) {
        this.backend = backend;
    }

    /** A colour-only pass on {@code color}, optionally cleared first. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4fc> clearColor) {
        // Ignores clearColor, unlike Minecraft, which clears the view first when a colour is
        // given.
        return new RenderPass(label.get(), color);
    }

    /** A colour + depth pass, each optionally cleared first. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4fc> clearColor,
            GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass(label.get(), color);
    }

    public void clearColorAndDepthTextures(GpuTexture color, Vector4fc clearColor, GpuTexture depth, double clearDepth) {
        backend.clearColorAndDepthTextures(color, clearColor, depth, clearDepth);
    }

    public void clearDepthTexture(GpuTexture depth, double clearDepth) {
        backend.clearDepthTexture(depth, clearDepth);
    }
}
