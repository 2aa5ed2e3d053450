// Stand-in for Minecraft 26.x RenderPass: records its label, target, bindings and draw count (no GPU).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.RenderLog;

/**
 * One render pass into a colour (and optional depth) texture. It counts its draws; closing a
 * pass that drew adds {@code pass <label> -> <target>: N draw(s)} to {@link RenderLog}.
 */
public class RenderPass implements AutoCloseable {
    private final String label;
    private final GpuTextureView color;
    private final GpuTextureView depth;
    private final Map<String, GpuBufferSlice> uniforms = new LinkedHashMap<>();
    private final Map<String, GpuTextureView> textures = new LinkedHashMap<>();
    private RenderPipeline pipeline;
    private int draws;
    private boolean closed;

    public RenderPass(String label, GpuTextureView color, GpuTextureView depth) {
        this.label = label;
        this.color = color;
        this.depth = depth;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice value) {
        uniforms.put(name, value);
    }

    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
        textures.put(name, view);
    }

    public void setVertexBuffer(int slot, GpuBufferSlice vertices) {
    }

    public void setIndexBuffer(GpuBuffer indices, VertexFormat.IndexType type) {
    }

    /** One indexed draw. */
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount, int firstInstance) {
        draws++;
    }

    public String label() {
        return label;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public int drawCount() {
        return draws;
    }

    /** The texture bound under {@code name}, or null. */
    public GpuTextureView boundTexture(String name) {
        return textures.get(name);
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
