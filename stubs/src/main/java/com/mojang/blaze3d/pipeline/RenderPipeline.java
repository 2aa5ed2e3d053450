// Stand-in for Minecraft 26.x RenderPipeline: the described state of a draw, kept as plain values (no GPU).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.platform.PolygonMode;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final String location;
    private final PolygonMode polygonMode;
    private final PrimitiveTopology primitiveTopology;
    private final Map<Integer, VertexFormat> vertexBindings;
    private final ColorTargetState colorTargetState;
    private final List<BindGroupLayout> bindGroupLayouts;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.polygonMode = b.polygonMode;
        this.primitiveTopology = b.primitiveTopology;
        this.vertexBindings = Map.copyOf(b.vertexBindings);
        this.colorTargetState = b.colorTargetState;
        this.bindGroupLayouts = List.copyOf(b.bindGroupLayouts);
    }

    public static Builder builder() {
        return new Builder();
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return primitiveTopology;
    }

    /** The vertex format bound at {@code slot} (null when none). */
    public VertexFormat getVertexFormatBinding(int slot) {
        return vertexBindings.get(slot);
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return bindGroupLayouts;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /** Collects a pipeline's state; {@link #build()} freezes it. */
    public static class Builder {
        private String location = "pipeline/unnamed";
        private PolygonMode polygonMode = PolygonMode.FILL;
        private PrimitiveTopology primitiveTopology = PrimitiveTopology.TRIANGLES;
        private final Map<Integer, VertexFormat> vertexBindings = new HashMap<>();
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();

        public Builder withLocation(String location) {
            this.location = location;
            return this;
        }

        /**
         * The shader is ignored; Minecraft's builder keeps it in the built pipeline.
         */
        public Builder withVertexShader(Identifier shader) {
            return this;
        }

        /**
         * The shader is ignored; Minecraft's builder keeps it in the built pipeline.
         */
        public Builder withFragmentShader(Identifier shader) {
            return this;
        }

        /**
         * The cull flag is ignored; Minecraft's builder keeps it in the built pipeline.
         */
        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withPolygonMode(PolygonMode mode) {
            this.polygonMode = mode;
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.primitiveTopology = topology;
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            this.vertexBindings.put(slot, format);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        /**
         * The depth-stencil state is ignored; Minecraft's builder keeps it in the built pipeline.
         */
        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            this.bindGroupLayouts.add(layout);
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
