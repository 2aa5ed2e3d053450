// Stand-in for Minecraft 26.x RenderPass: records its label, target and draw count (no GPU).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Locale;

import net.minecraft.client.renderer.RenderLog;

/**
 * Counts indexed draws and, on the first close, logs the count when it is above zero. Pipeline,
 * uniform, texture and buffer calls are ignored, whereas Minecraft's pass sends them to the GPU.
 */
public class RenderPass implements AutoCloseable {
    private final String label;
    private final GpuTextureView color;
    private int draws;
    private boolean closed;

    public RenderPass(String label, GpuTextureView color) {
        this.label = label;
        this.color = color;
    }

    public void setPipeline(RenderPipeline pipeline) {
    }

    public void setUniform(String name, GpuBufferSlice value) {
    }

    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
    }

    public void setVertexBuffer(int slot, GpuBufferSlice vertices) {
    }

    public void setIndexBuffer(GpuBuffer indices, VertexFormat.IndexType type) {
    }

    /** One indexed draw. */
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount, int firstInstance) {
        draws++;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (draws > 0) {
            String target = color != null && color.texture() != null ? color.texture().getLabel() : "?";
            RenderLog.add(String.format(Locale.ROOT, "pass %s -> %s: %d draw%s",
                    label, target, draws, draws == 1 ? "" : "s"));
        }
    }

    /** One draw of a batch: vertices, index count and per-draw uniforms. */
    public record Draw<T>(GpuBufferSlice vertices, int indexCount, T uniforms) {
    }
}
