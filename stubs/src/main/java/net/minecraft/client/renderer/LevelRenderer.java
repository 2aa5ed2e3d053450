// Stand-in for Minecraft 26.x LevelRenderer: records what it is asked to draw (level, camera, blocks), no GPU.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Options;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ChunkLoadingRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;

import org.joml.Matrix4fc;
import org.joml.Vector4f;

public class LevelRenderer {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Vector4f CLEAR_COLOR = new Vector4f(0.75F, 0.85F, 1.0F, 1.0F);

    private final int id = IDS.incrementAndGet();
    private final GameRenderer gameRenderer;
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
    private final SectionRenderDispatcher sectionRenderDispatcher = new SectionRenderDispatcher();
    private final ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections = new ObjectArrayList<>();
    private final SectionOcclusionGraph sectionOcclusionGraph = new SectionOcclusionGraph(visibleSections);
    private ClientLevel level;
    private ViewArea viewArea;

    public LevelRenderer(EntityRenderDispatcher entityRenderDispatcher,
            BlockEntityRenderDispatcher blockEntityRenderDispatcher, ModelManager modelManager,
            TextureManager textureManager, AtlasManager atlasManager, ShaderManager shaderManager,
            GameRenderer gameRenderer, int width, int height) {
        // Of the constructor's arguments only gameRenderer is kept, and all others are ignored in
        // this stub.
        this.gameRenderer = gameRenderer;
    }

    /** The level to draw (set by its LevelExtractor); null drops the sections. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        if (level == null) {
            if (viewArea != null) {
                viewArea.releaseAllBuffers();
            }
            viewArea = null;
            sectionOcclusionGraph.reset(null);
            visibleSections.clear();
        }
    }

    public ViewArea viewArea() {
        return viewArea;
    }

    public ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections() {
        return visibleSections;
    }

    public SectionRenderDispatcher sectionRenderDispatcher() {
        return sectionRenderDispatcher;
    }

    /** Makes a new view area at the effective render distance around the camera. */
    public void invalidateCompiledGeometry(ClientLevel level, Options options, Camera camera, BlockColors blockColors) {
        int viewDistance = options.getEffectiveRenderDistance();
        this.level = level;
        if (viewArea != null) {
            viewArea.releaseAllBuffers();
        }
        visibleSections.clear();
        viewArea = level == null ? null : new ViewArea(sectionRenderDispatcher, level, viewDistance, camera.position());
        sectionOcclusionGraph.reset(viewArea);
    }

    /** Draws the level for {@code camera}: one RenderLog line. */
    public void render(DeltaTracker deltaTracker, CameraRenderState camera, Matrix4fc projection) {
        RenderTarget target = gameRenderer.mainRenderTarget();
        if (target.getColorTexture() != null && target.getDepthTexture() != null) {
            RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(
                    target.getColorTexture(), CLEAR_COLOR, target.getDepthTexture(), 1.0);
        }
        sectionRenderDispatcher.setCameraPosition(camera.pos);
        ChunkLoadingRenderState chunkLoading = gameRenderer.gameRenderState().levelRenderState.chunkLoadingRenderState;
        int viewDistance = viewArea == null ? 0 : viewArea.getViewDistance();
        sectionOcclusionGraph.update(camera, viewDistance, chunkLoading);
        compileSections(camera);
        ChunkSectionsToRender toRender = prepareChunkRenders();
        addWeatherPass(camera);

        int blocks = 0;
        for (SectionRenderDispatcher.RenderSection section : visibleSections) {
            blocks += section.getSectionMesh().blockCount();
        }
        String dimension = level == null ? "(no level)" : level.dimension().identifier().toString();
        RenderLog.add(String.format(Locale.ROOT,
                "LevelRenderer#%d %s from (%.2f, %.2f, %.2f) yaw %.1f pitch %.1f: %d blocks in %d of %d visible sections",
                id, dimension, camera.pos.x, camera.pos.y, camera.pos.z, camera.yRot, camera.xRot,
                blocks, toRender.drawCount(), visibleSections.size()));
    }

    private void compileSections(CameraRenderState camera) {
        if (level == null) {
            return;
        }
        for (SectionRenderDispatcher.RenderSection section : visibleSections) {
            if (section.needsCompile(level)) {
                // Sections compile synchronously on this thread during the render, while the game
                // compiles most of them as background tasks.
                section.compileSync(new RenderSectionRegion(level, section.getSectionNode()));
            }
        }
    }

    /** One SOLID draw per visible section that has blocks. */
    private ChunkSectionsToRender prepareChunkRenders() {
        List<RenderPass.Draw<GpuBufferSlice[]>> draws = new ArrayList<>();
        int maxIndices = 0;
        for (SectionRenderDispatcher.RenderSection section : visibleSections) {
            int blocks = section.getSectionMesh().blockCount();
            if (blocks > 0) {
                // Each block counts as a full cube of six faces with six indices each, whatever
                // its shape or neighbours, so 10 blocks give 360 indices. The game's meshes hold
                // only the faces they actually emit.
                int indices = blocks * 36;
                draws.add(new RenderPass.Draw<>(section.vertices(), indices, new GpuBufferSlice[0]));
                maxIndices = Math.max(maxIndices, indices);
            }
        }
        Int2ObjectOpenHashMap<List<RenderPass.Draw<GpuBufferSlice[]>>> groups = new Int2ObjectOpenHashMap<>();
        groups.put(0, draws);
        EnumMap<ChunkSectionLayer, Int2ObjectOpenHashMap<List<RenderPass.Draw<GpuBufferSlice[]>>>> perLayer =
                new EnumMap<>(ChunkSectionLayer.class);
        // Every draw goes into the SOLID layer under a single group, and the other chunk section
        // layers stay empty in this stub.
        perLayer.put(ChunkSectionLayer.SOLID, groups);
        return new ChunkSectionsToRender(perLayer, maxIndices);
    }

    /** Rain and snow: none. */
    private void addWeatherPass(CameraRenderState camera) {
    }

    @Override
    public String toString() {
        return "LevelRenderer#" + id;
    }
}
