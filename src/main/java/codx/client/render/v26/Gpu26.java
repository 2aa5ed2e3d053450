/*
 * Collects small static helpers over the host's GPU layer, so the API calls stay in one class.
 * They build render pipelines, write transform uniforms, create buffers and render targets, open
 * passes and draw a quad. A typical draw derives a pipeline builder from a template with
 * vertexLayout, bindings and the state setters. It then opens a pass, binds transforms, a texture
 * and the quad buffers, and calls drawQuad. The class keeps no state; everything goes through the
 * shared RenderSystem device, dynamic uniforms and sampler cache.
 */
package codx.client.render.v26;

import codx.mixin.client.IEGameRenderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Version-specific GPU/render-state translation internal to the {@code v26} source set. */
final class Gpu26 {
    private Gpu26() {
    }

    static RenderPipeline.Builder noColorWrite(RenderPipeline.Builder b) {
        // An empty blend and a write mask of 0 mean fragments never change the colour target, so
        // such a pipeline can affect depth only.
        return b.withColorTargetState(new ColorTargetState(Optional.empty(), ColorTargetState.DEFAULT.format(), 0));
    }

    static RenderPipeline.Builder translucentLike(RenderPipeline.Builder b, RenderPipeline template) {
        // Keeps the template's colour format and write mask and swaps in translucent blending, so
        // output stays compatible with the template's targets.
        return b.withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.TRANSLUCENT),
                template.getColorTargetState().format(), template.getColorTargetState().writeMask()));
    }

    static RenderPipeline.Builder depthState(RenderPipeline.Builder b, boolean depthTest, boolean writeDepth) {
        // With depthTest false every fragment passes; writeDepth decides separately whether depth
        // is stored, so a test-free pipeline can still write depth.
        return b.withDepthStencilState(new DepthStencilState(
                depthTest ? CompareOp.LESS_THAN_OR_EQUAL : CompareOp.ALWAYS_PASS, writeDepth));
    }

    static GpuBufferSlice writeTransform(Matrix4f modelView, Vector4f colorModulator, Vector3f modelOffset,
                                         Matrix4f textureMatrix) {
        // Appends the four values to the per-frame dynamic uniform storage and returns the slice
        // that bindTransforms expects.
        return RenderSystem.getDynamicUniforms().writeTransform(modelView, colorModulator, modelOffset, textureMatrix);
    }

    static void bindTransforms(RenderPass pass, GpuBufferSlice transforms) {
        // The defaults are bound first, then the given slice is set under the name
        // DynamicTransforms, which must match the uniform the shader declares.
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform("DynamicTransforms", transforms);
    }

    static void bindTexture(RenderPass pass, String samplerName, GpuTextureView view, FilterMode filter) {
        // The sampler always clamps to edge; only the filter mode varies, taken from the shared
        // cache rather than created per call.
        pass.bindTexture(samplerName, view, RenderSystem.getSamplerCache().getClampToEdge(filter));
    }

    static GpuTextureView colorView(RenderTarget target) {
        return target.getColorTextureView();
    }

    static GpuTextureView depthView(RenderTarget target) {
        return target.getDepthTextureView();
    }

    static Identifier compositeShader() {
        // Resolves to the composite shader under the actual_portals namespace; the resource must
        // exist there for pipeline creation to find it.
        return Identifier.fromNamespaceAndPath("actual_portals", "core/portal_composite");
    }

    static ByteBufferBuilder byteBuffer(int size) {
        // The builder is sized exactly, so a caller must request enough bytes for every vertex it
        // will write.
        return ByteBufferBuilder.exactlySized(size);
    }

    static GpuBuffer vertexBuffer(Supplier<String> name, ByteBuffer data) {
        // The buffer is created already filled with the bytes in data.
        return RenderSystem.getDevice().createBuffer(name, 32, data);
    }

    static void screenshot(RenderTarget target, Consumer<NativeImage> consumer) {
        Screenshot.takeScreenshot(target, 1, consumer);
    }

    static GameRenderState gameRenderState() {
        return Minecraft.getInstance().gameRenderer.gameRenderState();
    }

    /** A quad-topology {@link BufferBuilder} writing into {@code byteBufferBuilder}. */
    static BufferBuilder quads(ByteBufferBuilder byteBufferBuilder, VertexFormat format) {
        // Vertices written here form quads, matching the sequential index buffer from quadIndices.
        return new BufferBuilder(byteBufferBuilder, PrimitiveTopology.QUADS, format);
    }

    static RenderSystem.AutoStorageIndexBuffer quadIndices() {
        // Shared index storage that expands quads into triangles, so callers never build their own
        // index data.
        return RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
    }

    static void bindQuad(RenderPass pass, GpuBuffer vertexBuffer, RenderSystem.AutoStorageIndexBuffer indices,
                         GpuBuffer indexBuffer) {
        // Binds the whole vertex buffer at slot 0; the index type comes from indices, so
        // indexBuffer must be the buffer those indices produced.
        pass.setVertexBuffer(0, vertexBuffer.slice());
        pass.setIndexBuffer(indexBuffer, indices.type());
    }

    static void drawQuad(RenderPass pass) {
        // Six indices draw exactly one quad as two triangles, so the bound vertex buffer must hold
        // at least one quad.
        pass.drawIndexed(0, 0, 6, 1, 0);
    }

    /** Opens a colour-only (no depth) render pass. */
    static RenderPass pass(Supplier<String> label, GpuTextureView color) {
        final CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // No clear value is passed, so the pass draws over the existing colour contents.
        return encoder.createRenderPass(label, color, Optional.empty());
    }

    /** Opens a colour + depth render pass (no depth clear). */
    static RenderPass pass(Supplier<String> label, GpuTextureView color, GpuTextureView depth) {
        final CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // OptionalDouble.empty leaves the depth buffer uncleared, so drawing is depth-tested
        // against what is already there.
        return encoder.createRenderPass(label, color, Optional.empty(), depth, OptionalDouble.empty());
    }

    /** Wraps a {@link ProjectionMatrixBuffer}. */
    static final class ProjBuffer implements AutoCloseable {
        /**
         * Owns the projection uniform storage; the holder must close it, for example through
         * try-with-resources, to free it.
         */
        private final ProjectionMatrixBuffer buffer;

        ProjBuffer(String name) {
            this.buffer = new ProjectionMatrixBuffer(name);
        }

        GpuBufferSlice getBuffer(Matrix4f projection) {
            return buffer.getBuffer(projection);
        }

        @Override
        public void close() {
            buffer.close();
        }
    }

    /** Copies the template's vertex binding and primitive topology onto {@code b}. */
    static RenderPipeline.Builder vertexLayout(RenderPipeline.Builder b, RenderPipeline template) {
        // Only binding 0 is copied, so templates with more vertex bindings lose the rest.
        return b.withVertexBinding(0, template.getVertexFormatBinding(0))
                .withPrimitiveTopology(template.getPrimitiveTopology());
    }

    static RenderPipeline.Builder bindings(RenderPipeline.Builder b, RenderPipeline template) {
        // Template layouts are copied in order and SAMPLER1 is appended last, so the new
        // pipeline's bind groups are the template's plus one sampler group.
        for (BindGroupLayout layout : template.getBindGroupLayouts()) {
            b.withBindGroupLayout(layout);
        }
        return b.withBindGroupLayout(BindGroupLayouts.SAMPLER1);
    }

    static TextureTarget newTarget(String tag, int width, int height, boolean useDepth) {
        // The colour attachment is always RGBA8; depth is attached only when useDepth is true.
        return new TextureTarget(tag, width, height, useDepth, GpuFormat.RGBA8_UNORM);
    }

    /** Points the host's main render target at {@code target}. */
    static void setMainTarget(Minecraft mc, RenderTarget target) {
        ((IEGameRenderer) mc.gameRenderer).ap$setMainRenderTarget(target);
    }
}
