// Stand-in for Minecraft 26.x RenderSystem: global render state kept as plain values (no GPU).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.DynamicUniforms;

import org.joml.Matrix4fStack;

/**
 * Global render state: the device, the current (and one saved) projection, the model-view
 * stack, the per-draw uniform writer, samplers and shared index buffers.
 */
public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);
    private static GpuDevice device;
    private static DynamicUniforms dynamicUniforms;
    private static SamplerCache samplerCache;
    private static GpuBufferSlice projectionMatrix;
    private static ProjectionType projectionType = ProjectionType.PERSPECTIVE;
    private static GpuBufferSlice savedProjectionMatrix;
    private static ProjectionType savedProjectionType = ProjectionType.PERSPECTIVE;

    private RenderSystem() {
    }

    public static synchronized GpuDevice getDevice() {
        if (device == null) {
            device = new GpuDevice();
        }
        return device;
    }

    public static synchronized DynamicUniforms getDynamicUniforms() {
        if (dynamicUniforms == null) {
            dynamicUniforms = new DynamicUniforms();
        }
        return dynamicUniforms;
    }

    public static synchronized SamplerCache getSamplerCache() {
        if (samplerCache == null) {
            samplerCache = new SamplerCache();
        }
        return samplerCache;
    }

    /** Binds the global uniforms (the current projection) to {@code pass}. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (projectionMatrix != null) {
            pass.setUniform("Projection", projectionMatrix);
        }
    }

    public static void setProjectionMatrix(GpuBufferSlice matrix, ProjectionType type) {
        projectionMatrix = matrix;
        projectionType = type;
    }

    public static GpuBufferSlice getProjectionMatrixBuffer() {
        return projectionMatrix;
    }

    public static ProjectionType getProjectionType() {
        return projectionType;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
        savedProjectionType = projectionType;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
        projectionType = savedProjectionType;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** The shared index buffer for drawing {@code topology} with sequential vertices. */
    public static synchronized AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, AutoStorageIndexBuffer::new);
    }

    /** An index buffer that grows to the index count asked for. */
    public static final class AutoStorageIndexBuffer {
        private final PrimitiveTopology topology;
        private GpuBuffer buffer;

        AutoStorageIndexBuffer(PrimitiveTopology topology) {
            this.topology = topology;
        }

        /** A buffer holding at least {@code indexCount} indices. */
        public GpuBuffer getBuffer(int indexCount) {
            long bytes = (long) indexCount * type().bytes;
            if (buffer == null || buffer.size() < bytes) {
                buffer = getDevice().createBuffer(() -> "auto index " + topology, 0, bytes);
            }
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }
}
