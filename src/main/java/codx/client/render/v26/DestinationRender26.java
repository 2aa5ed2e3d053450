package codx.client.render.v26;

import codx.client.DestinationWorld;
import codx.client.PortalSpike;
import codx.client.compat.ClientGpu;
import codx.client.compat.LevelOps;
import codx.client.render.DestinationView;
import codx.client.render.ModelViewStackGuard;
import codx.mixin.client.IECamera;
import codx.mixin.client.IEClientPacketListener;
import codx.mixin.client.IEGameRenderer;
import codx.mixin.client.IELightmapExtractor;
import codx.mixin.client.IEMinecraft;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.slf4j.Logger;

/**
 * MC 26 render path for a {@link DestinationWorld}: the offscreen render into its own target, the
 * oblique near-clip projection, and the GPU composite / stencil-stamp / background passes.
 */
public final class DestinationRender26 implements DestinationView {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final DestinationWorld owner;

    DestinationRender26(DestinationWorld owner) {
        this.owner = owner;
    }

    // ── Render state ────────────────────────────────────────────────────────
    private final Camera camera = new Camera();
    // Own FogRenderer for this destination; closed in disposeRender.
    private final FogRenderer fogRenderer = new FogRenderer();
    private final CrossFrameResourcePool resourcePool = new CrossFrameResourcePool(3);
    private final Gpu26.ProjBuffer projMatrixBuffer = new Gpu26.ProjBuffer("ap_dest_proj");
    // Offscreen render target for the destination view.
    private TextureTarget target;
    // Diagnostic counters and flags.
    private int diagFrames;
    private int captureFrames;
    private boolean tracedOnce;
    private boolean tracedMatrices;

    private boolean loggedFboFail;
    private static final int UPLOAD_RETRIES = 16;
    /** True after the first SUCCESSFUL destination render (not the first attempt): the full-screen
     *  bridge and opening mask draw the destination texture only once it holds real content, and a
     *  failed render leaves the previous successful frame up. */
    private boolean hasRenderedOnce;

    // ── DestinationView: render ─────────────────────────────────────────────
    @Override
    public void renderToScreen(Vec3 camPos, float yaw, float pitch,
                                Vec3 clipPoint, Vec3 clipNormal) {
        // Renders the destination into the offscreen target (or, in scissor mode, straight into
        // the main target) by swapping the client's level, level renderer, camera, main target and
        // connection level, then putting them all back in finally. When the owner is not ready it
        // returns at once and leaves renderedThisFrame untouched.
        if (!owner.isReady()) return;
        owner.syncPlayerMirrorFrame();

        Minecraft mc = Minecraft.getInstance();
        DeltaTracker delta = mc.getDeltaTracker();
        // Screen size is read before the main target is swapped, so w and h always describe the
        // real main target. They are reused in finally to reset the global-settings uniform.
        int w = ClientGpu.mainTarget().width, h = ClientGpu.mainTarget().height;
        // The scaled size never drops below 1, so a tiny window or a small scale still gives a
        // valid target. With a 1920×1080 screen and a scale of 0.5 this is 960×540.
        int rw = Math.max(1, Math.round(w * DestinationWorld.RENDER_SCALE));
        int rh = Math.max(1, Math.round(h * DestinationWorld.RENDER_SCALE));
        // The destination render target is allocated once per destination (NOT per frame):
        // only created on the first render, resized if the window changes size.
        if (target == null) {
            target = Gpu26.newTarget("ap_dest", rw, rh, true);
        } else if (target.width != rw || target.height != rh) {
            target.resize(rw, rh);
        }

        float partial = delta.getGameTimeDeltaPartialTick(false);

        // Render distance is in chunks and is multiplied by 16 below for the far plane in blocks,
        // e.g. 12 chunks give 192.
        int renderDist = mc.options.getEffectiveRenderDistance();

        // Point our (reusable, own) camera at the destination at the requested yaw/pitch.
        camera.setLevel(owner.level());
        ((IECamera) camera).ap$setPosition(camPos);
        ((IECamera) camera).ap$setRotation(yaw, pitch);
        // Match the main view's field of view when its projection is available.
        float fovDeg = 70f;
        // A perspective matrix has m11 = 1/tan(fov/2), so fov = 2·atan(1/m11). For example, m11 =
        // 1 gives 90° and m11 ≈ 1.43 gives about 70°. Any failure, or an m11 that is not positive,
        // keeps the 70° default.
        try { float m11 = Gpu26.gameRenderState().levelRenderState.cameraRenderState.projectionMatrix.m11();
              if (m11 > 0.001f) fovDeg = (float) Math.toDegrees(2.0 * Math.atan(1.0 / m11)); } catch (Throwable ignored) {}
        ((IECamera) camera).ap$setupPerspective(0.05f, renderDist * 16f, fovDeg, rw, rh);

        // Prepare the cull frustum from the camera's own extracted view rotation and projection.
        CameraRenderState tmp = new CameraRenderState();
        // This state is throwaway. Only its view rotation and projection are used, to seed the
        // cull frustum before anything in the client is swapped.
        camera.extractRenderState(tmp, partial);
        ((IECamera) camera).ap$prepareCullFrustum(tmp.viewRotationMatrix, tmp.projectionMatrix,
                camPos);

        // Snapshot everything we're about to swap.
        ClientPacketListener conn = mc.getConnection();
        // Every value captured here is written back in finally. A field swapped below without a
        // snapshot here would leak into the main frame.
        ClientLevel oldLevel = mc.level;
        LevelRenderer oldRenderer = mc.levelRenderer;
        Camera oldCamera = ClientGpu.mainCamera();
        RenderTarget oldMainTarget = ClientGpu.mainTarget();
        ClientLevel oldConnLevel = (conn == null) ? null : conn.getLevel();
        HitResult oldHit = mc.hitResult;
        boolean oldSmartCull = mc.smartCull;
        LevelRenderer oldSpikeRenderer = DestinationWorld.SPIKE_RENDERER;
        int oldSpikeRadius = DestinationWorld.SPIKE_RADIUS;
        ClientLevel oldFullbright = DestinationWorld.FULLBRIGHT_LEVEL;
        Vec3 oldSpikeCamera = DestinationWorld.SPIKE_CAMERA;
        // A depth above 1 means this call runs inside another destination render. Only then are
        // the spike fields restored afterwards.
        boolean nested = PortalSpike.renderDepth() > 1;

        // ── Swap to the destination render context. ──
        // Point the level, the level renderer and the main camera at the destination, so the
        // nested level render draws the destination world through our owned renderer.
        DestinationWorld.SPIKE_RENDERER = owner.renderer();
        DestinationWorld.SPIKE_RADIUS = owner.bubbleRadius;
        DestinationWorld.FULLBRIGHT_LEVEL = owner.level();
        mc.level = owner.level();
        ((IEMinecraft) mc).ap$setLevelRenderer(owner.renderer());
        // Render from our camera and into our target.
        ((IEGameRenderer) mc.gameRenderer).ap$setMainCamera(camera);
        // With a main-screen scissor box set by the owner, draw straight into the main target
        // instead of swapping in our own.
        int[] scissorBox = owner.intoMainScissorBox;
        // A non-null box means the destination is drawn into the main target. In that case the
        // main target is neither swapped here nor restored in finally.
        if (scissorBox == null) {
            Gpu26.setMainTarget(mc, target);
        }
        if (conn != null) ((IEClientPacketListener) conn).ap$setLevel(owner.level());
        // Clear the hit result so the nested render draws no block outline.
        mc.hitResult = null;
        // Disable smart culling during the nested render.
        mc.smartCull = false;
        // This is set only once renderLevel returns. It stays false on an upload failure, an
        // exception or an early return, and it decides whether renderedThisFrame is set after
        // finally.
        boolean renderOk = false;
        // Record the model-view stack depth so entries leaked by a failed render can be unwound
        // in finally.
        int modelViewFree = ModelViewStackGuard.freeDepth();
        // The early return on upload failure below still runs finally, so the client context is
        // restored on every path.
        try {
            // Pump our owned renderer against the swapped client context.
            LevelOps.pump(owner.renderer(), camera);
            // For the first 20 frames, mark every section of the bubble dirty so it gets built.
            if (owner.dirtyFrames < 20) {
                owner.dirtyFrames++;
                // Section coordinates are block Y divided by 16, e.g. minY −64 gives section −4
                // and top block 319 gives section 19. The range is inclusive and covers the
                // bubble's chunk square of side 2·radius+1.
                int minSecY = net.minecraft.core.SectionPos.blockToSectionCoord(owner.level().getMinY());
                int maxSecY = net.minecraft.core.SectionPos.blockToSectionCoord(
                        owner.level().getMinY() + owner.level().getHeight() - 1);
                LevelOps.setSectionRangeDirty(owner.renderer(),
                        owner.bubbleCenterChunkX - owner.bubbleRadius, minSecY,
                        owner.bubbleCenterChunkZ - owner.bubbleRadius,
                        owner.bubbleCenterChunkX + owner.bubbleRadius, maxSecY,
                        owner.bubbleCenterChunkZ + owner.bubbleRadius);
            }
            // Upload built section geometry, retrying (with a yield between tries) while it races
            // the section builder. If it still fails, skip this frame and keep the last good one.
            boolean uploadOk = false;
            Throwable lastUploadErr = null;
            // There are at most UPLOAD_RETRIES (16) attempts, and the loop stops on the first
            // success.
            for (int attempt = 0; attempt < UPLOAD_RETRIES && !uploadOk; attempt++) {
                try {
                    LevelOps.uploadSectionGeometry(owner.renderer());
                    uploadOk = true;
                } catch (Throwable up) {
                    lastUploadErr = up;
                    Thread.yield();
                }
            }
            if (!uploadOk) {
                LOGGER.warn("[ActualPortals] geom upload still racing after {} retries; reusing last frame", UPLOAD_RETRIES, lastUploadErr);
                // A failed upload still shows the last good frame if there ever was one; otherwise
                // composite draws nothing.
                owner.renderedThisFrame = hasRenderedOnce;
                return;
            }
            // Clear OUR target's depth first.
            if (scissorBox == null) {
                // Depth is cleared to 1.0, the far value, so destination geometry does not test
                // against stale depth. In scissor mode this wipes the main scene's depth, so later
                // depth-tested passes on the main target see only destination depth.
                RenderSystem.getDevice().createCommandEncoder().clearDepthTexture(target.getDepthTexture(), 1.0);
            } else {
                // Scissor mode: clear the main target's depth instead.
                RenderSystem.getDevice().createCommandEncoder().clearDepthTexture(ClientGpu.mainTarget().getDepthTexture(), 1.0);
            }
            // Tick our camera's attribute probe against the destination level.
            camera.attributeProbe().tick(owner.level(), camPos);
            // Extract camera and level render state from the destination context.
            ((IEGameRenderer) mc.gameRenderer).ap$extractCamera(delta, partial, partial);
            // Extraction must run after the camera extract and before the oblique clip, because
            // the clip edits the extracted projection in place.
            LevelOps.extract(owner.renderer(), delta, camera, partial);
            // Apply the OBLIQUE clip projection to the extracted camera state, so geometry in
            // front of the portal plane is clipped.
            CameraRenderState shared = Gpu26.gameRenderState().levelRenderState.cameraRenderState;
            // Without a clip plane the plain perspective is kept, and geometry between the camera
            // and the portal is not cut.
            if (clipPoint != null && clipNormal != null) {
                applyObliqueNearClip(shared.projectionMatrix, shared.viewRotationMatrix, camPos, clipPoint, clipNormal);
            }
            // mc.level is the destination level at this point. A null level falls back to game
            // time 0.
            long gameTime = (mc.level != null) ? mc.level.getGameTime() : 0L;
            ((IEGameRenderer) mc.gameRenderer).ap$globalSettingsUniform().update(rw, rh, 1.0d, gameTime, delta, 0, camPos, false);
            // Rotate the fog UBO before the nested render; a failure is only logged.
            try {
                ((IEGameRenderer) mc.gameRenderer).ap$fogRenderer().endFrame();
            } catch (Throwable t) {
                LOGGER.warn("[ActualPortals] could not rotate the fog UBO before the nested render", t);
            }

            // Fill the lightmap from the destination context.
            renderDestinationLightmap(mc, partial);

            // The nested v26 level render — through our renderer into the current main target.
            mc.gameRenderer.renderLevel(delta);
            // It is set before nested portals render, so a failure there still counts this
            // destination frame as rendered.
            renderOk = true;

            // Render portals inside this destination while its context is still active.
            try {
                // This runs while the destination context is still swapped in. Nested calls see
                // renderDepth above 1 and restore the spike fields on exit.
                PortalSpike.renderNestedPortals();
            } catch (Throwable t) {
                LOGGER.error("[ActualPortals] Spike: nested portal render FAILED", t);
            }
        } catch (Throwable t) {
            LOGGER.error("[ActualPortals] Spike IP-path render FAILED", t);
        } finally {
            // Unwind model-view stack entries a failed render left behind.
            int leaked = ModelViewStackGuard.restore(modelViewFree);
            if (leaked > 0) {
                LOGGER.warn("[ActualPortals] unwound {} model-view stack entr{} left by a failed destination render",
                        leaked, leaked == 1 ? "y" : "ies");
            }

            // Restore every swapped field — also when the render threw.
            mc.level = oldLevel;
            ((IEMinecraft) mc).ap$setLevelRenderer(oldRenderer);
            ((IEGameRenderer) mc.gameRenderer).ap$setMainCamera(oldCamera);
            // The level is restored only when a connection existed at swap time, matching the
            // guarded swap above.
            if (conn != null) ((IEClientPacketListener) conn).ap$setLevel(oldConnLevel);
            mc.hitResult = oldHit;
            mc.smartCull = oldSmartCull;
            // Nested renders restore the spike fields; the outermost render leaves them set.
            if (nested) {
                DestinationWorld.SPIKE_RENDERER = oldSpikeRenderer;
                DestinationWorld.SPIKE_RADIUS = oldSpikeRadius;
                DestinationWorld.FULLBRIGHT_LEVEL = oldFullbright;
            }
            // This mirrors the swap: in scissor mode there is nothing to restore.
            if (scissorBox == null) Gpu26.setMainTarget(mc, oldMainTarget);

            // Reset the global-settings uniform and re-extract the main camera/level state for
            // the rest of the main frame.
            long gt = (oldLevel != null) ? oldLevel.getGameTime() : 0L;
            ((IEGameRenderer) mc.gameRenderer).ap$globalSettingsUniform().update(w, h, 1.0d, gt, delta, 0, oldCamera.position(), false);
            try {
                ((IEGameRenderer) mc.gameRenderer).ap$extractCamera(delta, partial, partial);
                // Re-extraction is skipped when the main level or the main renderer is null.
                if (oldRenderer != null && oldLevel != null) LevelOps.extract(oldRenderer, delta, oldCamera, partial);
            } catch (Throwable t) {
                LOGGER.error("[ActualPortals] Spike: failed to re-extract main render state", t);
            }

            // Refill the shared lightmap from the main world's state.
            restoreMainLightmap(mc);
        }

        // Only mark the destination as rendered if our render actually ran; a failed render
        // keeps the previous successful frame as the source.
        if (!renderOk) {
            // An earlier good frame stays as the composite source. With none yet, composite draws
            // nothing.
            owner.renderedThisFrame = hasRenderedOnce;
            return;
        }
        hasRenderedOnce = true;
        owner.renderedThisFrame = true;
        // The counter is post-incremented, so captures fire when it was 0, 45, 90, and so on. The
        // slot uses the incremented value, so 1 maps to slot 0, 46 to slot 1, and 271 wraps back
        // to slot 0.
        if (DestinationWorld.DEBUG_SHOTS && (captureFrames++ % 45) == 0) {
            final int slot = (captureFrames / 45) % 6;
            // Dump the OFFSCREEN destination target to PNG.
            Gpu26.screenshot(target, img -> {
                // The image is closed whether or not the write succeeded.
                try { img.writeToFile(Path.of("/tmp/ap_dest_render_" + slot + ".png")); } catch (Exception e) { LOGGER.warn("[ActualPortals] screenshot failed", e); }
                img.close();
            });
        }
    }

    /** Lightmap state reused for every destination lightmap render. */
    private static final net.minecraft.client.renderer.state.LightmapRenderState DEST_LIGHTMAP_STATE =
            new net.minecraft.client.renderer.state.LightmapRenderState();

    /** Extract and render the lightmap for the current (destination) context.
     *  GUARDED: this must NEVER throw — a lightmap failure only keeps the source lighting in the
     *  through-view, it must NOT crash the render. */
    private static void renderDestinationLightmap(Minecraft mc, float partialTick) {
        try {
            IEGameRenderer gr = (IEGameRenderer) mc.gameRenderer;
            net.minecraft.client.renderer.LightmapRenderStateExtractor extractor = gr.ap$lightmapExtractor();
            ((IELightmapExtractor) extractor).ap$setNeedsUpdate(true); // force a fill this frame
            extractor.extract(DEST_LIGHTMAP_STATE, partialTick);
            gr.ap$lightmap().render(DEST_LIGHTMAP_STATE);
        } catch (Throwable t) {
            LOGGER.warn("[ActualPortals] destination lightmap render failed — through-view keeps source lighting", t);
        }
    }

    /** Refill the shared lightmap from the main world's lightmap state after the nested render,
     *  forcing the render and then restoring the state's update flag. */
    private static void restoreMainLightmap(Minecraft mc) {
        try {
            net.minecraft.client.renderer.state.LightmapRenderState main = Gpu26.gameRenderState().lightmapRenderState;
            // The main state's own flag is put back, so later main-frame logic sees the value its
            // extract produced.
            boolean saved = main.needsUpdate;
            main.needsUpdate = true; // force a fill even if this frame's extract said "no change"
            ((IEGameRenderer) mc.gameRenderer).ap$lightmap().render(main);
            main.needsUpdate = saved;
        } catch (Throwable t) {
            LOGGER.warn("[ActualPortals] main lightmap restore failed", t);
        }
    }

    /** Replace the projection's near clip plane with the portal plane (transformed into view
     *  space) using Lengyel's oblique near-plane method, so geometry in front of the opening is
     *  cut away. */
    private static void applyObliqueNearClip(Matrix4f proj, org.joml.Matrix4fc viewRot, Vec3 camPos, Vec3 clipPoint, Vec3 clipNormal) {
        // The view rotation has no translation, so the plane point is taken relative to the camera
        // before rotating. The w of 1 marks it as a point.
        org.joml.Vector4f clipView = new org.joml.Vector4f(
                (float) (clipPoint.x - camPos.x), (float) (clipPoint.y - camPos.y), (float) (clipPoint.z - camPos.z), 1f);
        viewRot.transform(clipView);
        // A w of 0 marks a direction. Normalizing afterwards keeps cw a true signed distance.
        org.joml.Vector4f nrm = new org.joml.Vector4f((float) clipNormal.x, (float) clipNormal.y, (float) clipNormal.z, 0f);
        viewRot.transform(nrm);
        org.joml.Vector3f n = new org.joml.Vector3f(nrm.x, nrm.y, nrm.z).normalize();
        // The view-space plane is (n, cw), with n·p + cw = 0 on the plane. For example, a point 3
        // units ahead at (0,0,−3) with n = (0,0,1) gives cw = 3.
        float cw = -(n.x * clipView.x + n.y * clipView.y + n.z * clipView.z);
        // q is the view-space frustum corner opposite the plane, taken from the inverse projection
        // of (sign n.x, sign n.y, 1, 1). Its z of −1 is folded into dot below.
        float qx = (Math.signum(n.x) + proj.m20()) / proj.m00();
        float qy = (Math.signum(n.y) + proj.m21()) / proj.m11();
        float qw = (1f + proj.m22()) / proj.m32();
        float dot = n.x * qx + n.y * qy + n.z * -1f + cw * qw;
        // When the plane is nearly parallel to q, s would explode. The projection is then left
        // unchanged and the normal near plane stays.
        if (Math.abs(dot) < 1e-6f) return;
        // The factor 2 maps the plane onto the [−1, 1] clip-depth range this projection uses.
        float s = 2f / dot;
        // Row 2 (JOML's mCR is column C, row R) becomes s·plane minus row 3. Row 3 of a standard
        // perspective is (0,0,−1,0), hence the +1 on m22 only.
        proj.m02(n.x * s);
        proj.m12(n.y * s);
        proj.m22(n.z * s + 1f);
        proj.m32(cw * s);
    }

    // ── DestinationView: composite / stamp / fill ───────────────────────────
    private static volatile RenderPipeline COMPOSITE_PIPELINE;
    private static volatile RenderPipeline STAMP_PIPELINE;
    private static volatile RenderPipeline RAY_STAMP_PIPELINE;
    // Counter for the gated debug captures of the composited frame.
    private int compositeFrames;
    private static volatile RenderPipeline BG_PIPELINE;
    // Counter for the gated debug captures of the opening-mask frame (own slot cycle).
    private int thresholdFrames;

    /** Composite shader pipeline with translucent-like blending; built once. */
    private static RenderPipeline compositePipeline() {
        // The field is read once into a local, so the null check and the return use the same
        // value. volatile makes a pipeline built on one thread fully visible to other threads.
        RenderPipeline p = COMPOSITE_PIPELINE;
        if (p == null) {
            RenderPipeline gui = RenderPipelines.GUI_TEXTURED;
            RenderPipeline.Builder b = RenderPipeline.builder()
                    .withLocation("pipeline/ap_portal_composite")
                    .withVertexShader(Gpu26.compositeShader())
                    .withFragmentShader(Gpu26.compositeShader())
                    .withCull(false)
                    .withPolygonMode(gui.getPolygonMode());
            Gpu26.vertexLayout(b, gui);
            Gpu26.translucentLike(b, gui);
            Gpu26.bindings(b, gui);
            p = b.build();
            COMPOSITE_PIPELINE = p;
        }
        return p;
    }

    /**
     * Draws the destination texture onto the main target through the portal quad in posRel (four
     * xyz triples, 12 floats) under vp. It draws only if renderToScreen succeeded since the last
     * composite. Every exit leaves renderedThisFrame false, so one render feeds at most one
     * composite.
     */
    @Override
    public void composite(float[] posRel, Matrix4f vp) {
        if (!owner.renderedThisFrame || target == null) {
            // No successful destination render this frame (or no target): draw nothing.
            owner.renderedThisFrame = false;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        GpuTextureView out = Gpu26.colorView(ClientGpu.mainTarget());
        // Captured scene depth, used to occlude the composite when depth occlusion is on.
        GpuTextureView depthView = RenderBridge26.getCapturedDepthView();
        GpuTextureView src = Gpu26.colorView(target);
        if (out != null && src != null) {
            GpuBuffer vb = null;
            try {
                // The buffer has room for exactly four POSITION_TEX_COLOR vertices, one quad.
                try (var bbb = Gpu26.byteBuffer(DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize() * 4)) {
                    BufferBuilder b = Gpu26.quads(bbb, DefaultVertexFormat.POSITION_TEX_COLOR);
                    for (int i = 0; i < 4; i++)
                        b.addVertex(posRel[i*3], posRel[i*3+1], posRel[i*3+2]).setUv(0, 0).setColor(0xFFFFFFFF);
                    try (MeshData mesh = b.buildOrThrow()) {
                        vb = Gpu26.vertexBuffer(() -> "ap_portal_quad", mesh.vertexBuffer());
                    }
                }
                RenderSystem.AutoStorageIndexBuffer indices = Gpu26.quadIndices();
                // Six indices draw one quad as two triangles.
                GpuBuffer ib = indices.getBuffer(6);
                // The projection is restored in the finally around the pass, so the global
                // projection comes back even if the draw throws.
                RenderSystem.backupProjectionMatrix();
                // Project the portal-relative quad vertices through this frame's view-projection.
                RenderSystem.setProjectionMatrix(projMatrixBuffer.getBuffer(new Matrix4f(vp)), ProjectionType.PERSPECTIVE);
                // Occlusion needs both the global switch and a captured depth texture. Without the
                // texture the flag is 0.
                boolean occlude = DestinationWorld.DEPTH_OCCLUSION && depthView != null;
                // The fourth component of the color vector carries the occlusion flag (1 or 0).
                // The third vector carries the window size in pixels.
                GpuBufferSlice dyn = Gpu26.writeTransform(new Matrix4f(), new Vector4f(1, 1, 1, occlude ? 1 : 0), new Vector3f(mc.getWindow().getWidth(), mc.getWindow().getHeight(), 0), new Matrix4f());
                FilterMode filter = FilterMode.NEAREST;
                // Sampler1 gets the captured depth only when occluding.
                RenderPass pass = Gpu26.pass(() -> "ap_portal_composite", out);
                try {
                    pass.setPipeline(compositePipeline());
                    Gpu26.bindTransforms(pass, dyn);
                    Gpu26.bindQuad(pass, vb, indices, ib);
                    Gpu26.bindTexture(pass, "Sampler0", src, filter);
                    // When not occluding, the source color is bound as a filler, because the
                    // sampler must still be bound.
                    Gpu26.bindTexture(pass, "Sampler1", occlude ? depthView : src, filter);
                    Gpu26.drawQuad(pass);
                } finally { pass.close(); RenderSystem.restoreProjectionMatrix(); }
            } catch (Throwable t) {
                LOGGER.error("[ActualPortals] Spike composite quad FAILED", t);
            } finally {
                if (vb != null) vb.close();
            }
        }
        // Consumed: the next frame must render again before it composites.
        owner.renderedThisFrame = false;
        // Gated capture: every 45 frames dump the composited main target into one of 6 slots
        // → /tmp/ap_composite_{0..5}.png.
        if (DestinationWorld.DEBUG_SHOTS && (compositeFrames++ % 45) == 0) {
            // This uses the same 45-frame, six-slot cycle as the destination capture, with its own
            // counter.
            final int slot = (compositeFrames / 45) % 6;
            Gpu26.screenshot(ClientGpu.mainTarget(), img -> {
                try { img.writeToFile(Path.of("/tmp/ap_composite_" + slot + ".png")); } catch (Exception e) { LOGGER.warn("[ActualPortals] composite screenshot failed", e); }
                img.close();
            });
        }
    }

    /** Stencil-stamp pipeline: no color write, depth-tested; built once. */
    private static RenderPipeline stampPipeline() {
        RenderPipeline p = STAMP_PIPELINE;
        if (p == null) {
            RenderPipeline gui = RenderPipelines.GUI_TEXTURED;
            RenderPipeline.Builder b = RenderPipeline.builder()
                    .withLocation("pipeline/ap_portal_stamp")
                    .withVertexShader(Gpu26.compositeShader())
                    .withFragmentShader(Gpu26.compositeShader())
                    .withCull(false)
                    .withPolygonMode(gui.getPolygonMode());
            Gpu26.vertexLayout(b, gui);
            Gpu26.noColorWrite(b);
            // The arguments are test, then write. The stamp is depth-tested against the main scene
            // but writes no depth, so nearer geometry clips it without the scene depth changing.
            Gpu26.depthState(b, true, false);
            Gpu26.bindings(b, gui);
            p = b.build();
            STAMP_PIPELINE = p;
        }
        return p;
    }

    /**
     * Marks the portal quad's visible pixels in the main target's stencil. Nothing happens if the
     * main target lacks a color or depth view.
     */
    @Override
    public void stampOpeningStencil(float[] posRel, Matrix4f vp) {
        Minecraft mc = Minecraft.getInstance();
        GpuTextureView out = Gpu26.colorView(ClientGpu.mainTarget());
        GpuTextureView depth = Gpu26.depthView(ClientGpu.mainTarget());
        if (out == null || depth == null) return;
        GpuBuffer vb = null;
        try {
            try (var bbb = Gpu26.byteBuffer(DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize() * 4)) {
                BufferBuilder b = Gpu26.quads(bbb, DefaultVertexFormat.POSITION_TEX_COLOR);
                for (int i = 0; i < 4; i++)
                    b.addVertex(posRel[i * 3], posRel[i * 3 + 1], posRel[i * 3 + 2]).setUv(0, 0).setColor(0xFFFFFFFF);
                try (MeshData mesh = b.buildOrThrow()) {
                    vb = Gpu26.vertexBuffer(() -> "ap_portal_stamp_quad", mesh.vertexBuffer());
                }
            }
            RenderSystem.AutoStorageIndexBuffer indices = Gpu26.quadIndices();
            GpuBuffer ib = indices.getBuffer(6);
            RenderSystem.backupProjectionMatrix();
            RenderSystem.setProjectionMatrix(projMatrixBuffer.getBuffer(new Matrix4f(vp)), ProjectionType.PERSPECTIVE);
            GpuBufferSlice dyn = Gpu26.writeTransform(new Matrix4f(), new Vector4f(1, 1, 1, 0),
                    new Vector3f(mc.getWindow().getWidth(), mc.getWindow().getHeight(), 0), new Matrix4f());
            FilterMode filter = FilterMode.NEAREST;
            // No color is written; the main depth is bound so the stamp is depth-tested against
            // the scene.
            RenderPass pass = Gpu26.pass(() -> "ap_portal_stamp", out, depth);
            try {
                pass.setPipeline(stampPipeline());
                Gpu26.bindTransforms(pass, dyn);
                Gpu26.bindQuad(pass, vb, indices, ib);
                // The pipeline declares both samplers, so both must be bound.
                Gpu26.bindTexture(pass, "Sampler0", target != null ? Gpu26.colorView(target) : out, filter);
                Gpu26.bindTexture(pass, "Sampler1", target != null ? Gpu26.colorView(target) : out, filter);
                // This runs after the pass is open, so it acts on the framebuffer the pass bound,
                // and before the draw it applies to.
                StencilSupport.beginStampOnBoundFbo(ClientGpu.mainTarget().getDepthTexture());
                Gpu26.drawQuad(pass);
                // Diagnostic readback at the owner's probe pixel after the stamp.
                StencilSupport.diagPostStamp(owner.stampDiagPx, owner.stampDiagPy);
            } finally { pass.close(); RenderSystem.restoreProjectionMatrix(); }
        } catch (Throwable t) {
            LOGGER.error("[ActualPortals] STENCIL stamp FAILED", t);
        } finally {
            if (vb != null) vb.close();
        }
    }

    /** Full-screen ray stamp pipeline: no color write, no depth test or write; built once. */
    private static RenderPipeline rayStampPipeline() {
        RenderPipeline p = RAY_STAMP_PIPELINE;
        if (p == null) {
            RenderPipeline gui = RenderPipelines.GUI_TEXTURED;
            RenderPipeline.Builder b = RenderPipeline.builder()
                    .withLocation("pipeline/ap_portal_stamp_ray")
                    .withVertexShader(Gpu26.compositeShader())
                    .withFragmentShader(Gpu26.compositeShader())
                    .withCull(false)
                    .withPolygonMode(gui.getPolygonMode());
            Gpu26.vertexLayout(b, gui);
            Gpu26.noColorWrite(b);
            Gpu26.depthState(b, false, false);
            Gpu26.bindings(b, gui);
            p = b.build();
            RAY_STAMP_PIPELINE = p;
        }
        return p;
    }

    /**
     * Full-screen variant of the stamp: a screen-covering quad whose per-pixel test uses the
     * portal rectangle packed below, with no depth test in the pipeline. The captured scene depth
     * is bound when it exists.
     */
    @Override
    public void stampOpeningStencilRay(Matrix4f sceneVp, Vec3 normalWorld, Vec3 centerRel, Vec3 rightWorld,
                                       Vec3 upWorld, double halfW, double halfH) {
        Minecraft mc = Minecraft.getInstance();
        GpuTextureView out = Gpu26.colorView(ClientGpu.mainTarget());
        GpuTextureView depth = Gpu26.depthView(ClientGpu.mainTarget());
        if (out == null || depth == null) return;
        // The inverse scene view-projection lets the shader map screen positions back to world
        // space.
        Matrix4f invVp = new Matrix4f(sceneVp).invert();
        GpuTextureView sceneDepth = RenderBridge26.getCapturedDepthView();
        // Pack center/right/up and the half size into one matrix; column 3 .z flags whether the
        // captured scene depth is bound.
        Matrix4f pack = new Matrix4f();
        pack.setColumn(0, new Vector4f((float) centerRel.x, (float) centerRel.y, (float) centerRel.z, 0));
        pack.setColumn(1, new Vector4f((float) rightWorld.x, (float) rightWorld.y, (float) rightWorld.z, 0));
        pack.setColumn(2, new Vector4f((float) upWorld.x, (float) upWorld.y, (float) upWorld.z, 0));
        pack.setColumn(3, new Vector4f((float) halfW, (float) halfH, sceneDepth != null ? 1 : 0, 1));

        // These are the corners of clip space in the order (−1,−1), (−1,1), (1,1), (1,−1), giving
        // one quad that covers the whole screen.
        float[] ndc = {-1, -1,  -1, 1,  1, 1,  1, -1};
        GpuBuffer vb = null;
        try {
            try (var bbb = Gpu26.byteBuffer(DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize() * 4)) {
                BufferBuilder b = Gpu26.quads(bbb, DefaultVertexFormat.POSITION_TEX_COLOR);
                for (int i = 0; i < 4; i++)
                    b.addVertex(ndc[i * 2], ndc[i * 2 + 1], 0).setUv(0, 0).setColor(0xFFFFFFFF);
                try (MeshData mesh = b.buildOrThrow()) {
                    vb = Gpu26.vertexBuffer(() -> "ap_portal_stamp_ray_quad", mesh.vertexBuffer());
                }
            }
            RenderSystem.AutoStorageIndexBuffer indices = Gpu26.quadIndices();
            GpuBuffer ib = indices.getBuffer(6);
            RenderSystem.backupProjectionMatrix();
            RenderSystem.setProjectionMatrix(projMatrixBuffer.getBuffer(new Matrix4f(sceneVp)), ProjectionType.PERSPECTIVE);
            GpuBufferSlice dyn = Gpu26.writeTransform(invVp, new Vector4f((float) normalWorld.x, (float) normalWorld.y, (float) normalWorld.z, 5),
                    new Vector3f(mc.getWindow().getWidth(), mc.getWindow().getHeight(), 0), pack);
            FilterMode filter = FilterMode.NEAREST;
            RenderPass pass = Gpu26.pass(() -> "ap_portal_stamp_ray", out, depth);
            try {
                pass.setPipeline(rayStampPipeline());
                Gpu26.bindTransforms(pass, dyn);
                Gpu26.bindQuad(pass, vb, indices, ib);
                Gpu26.bindTexture(pass, "Sampler0", target != null ? Gpu26.colorView(target) : out, filter);
                // The binding falls back to the captured depth, then the destination color, then
                // the main color, so the sampler is always bound.
                Gpu26.bindTexture(pass, "Sampler1",
                        sceneDepth != null ? sceneDepth : target != null ? Gpu26.colorView(target) : out, filter);
                StencilSupport.beginStampOnBoundFbo(ClientGpu.mainTarget().getDepthTexture());
                Gpu26.drawQuad(pass);
                StencilSupport.diagPostStamp(owner.stampDiagPx, owner.stampDiagPy);
            } finally { pass.close(); RenderSystem.restoreProjectionMatrix(); }
        } catch (Throwable t) {
            LOGGER.error("[ActualPortals] STENCIL ray stamp FAILED", t);
        } finally {
            if (vb != null) vb.close();
        }
    }

    /** Background fill pipeline: no depth test, depth write on; built once. */
    private static RenderPipeline bgPipeline() {
        RenderPipeline p = BG_PIPELINE;
        if (p == null) {
            RenderPipeline gui = RenderPipelines.GUI_TEXTURED;
            RenderPipeline.Builder b = RenderPipeline.builder()
                    .withLocation("pipeline/ap_portal_bg")
                    .withVertexShader(Gpu26.compositeShader())
                    .withFragmentShader(Gpu26.compositeShader())
                    .withCull(false)
                    .withPolygonMode(gui.getPolygonMode());
            Gpu26.vertexLayout(b, gui);
            Gpu26.depthState(b, false, true);
            Gpu26.bindings(b, gui);
            p = b.build();
            BG_PIPELINE = p;
        }
        return p;
    }

    /**
     * Fills the screen with an opaque color and writes depth with no depth test. Nothing happens
     * unless both main views exist.
     */
    @Override
    public void fillOpeningBackground(int argb) {
        Minecraft mc = Minecraft.getInstance();
        GpuTextureView out = Gpu26.colorView(ClientGpu.mainTarget());
        GpuTextureView depth = Gpu26.depthView(ClientGpu.mainTarget());
        if (out == null || depth == null) return;
        float[] ndc = {-1, -1,  -1, 1,  1, 1,  1, -1};
        GpuBuffer vb = null;
        try {
            try (var bbb = Gpu26.byteBuffer(DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize() * 4)) {
                // Alpha is forced to 255: 0x00336699 becomes 0xFF336699, and any incoming alpha is
                // replaced.
                BufferBuilder b = Gpu26.quads(bbb, DefaultVertexFormat.POSITION_TEX_COLOR);
                // Full-screen quad in the given color, forced opaque.
                for (int i = 0; i < 4; i++)
                    b.addVertex(ndc[i * 2], ndc[i * 2 + 1], 0).setUv(0, 0).setColor(0xFF000000 | argb);
                try (MeshData mesh = b.buildOrThrow()) {
                    vb = Gpu26.vertexBuffer(() -> "ap_portal_bg_quad", mesh.vertexBuffer());
                }
            }
            RenderSystem.AutoStorageIndexBuffer indices = Gpu26.quadIndices();
            GpuBuffer ib = indices.getBuffer(6);
            RenderSystem.backupProjectionMatrix();
            // An identity orthographic projection passes the NDC corners through unchanged, so the
            // quad covers the screen exactly.
            RenderSystem.setProjectionMatrix(projMatrixBuffer.getBuffer(new Matrix4f()), ProjectionType.ORTHOGRAPHIC);
            GpuBufferSlice dyn = Gpu26.writeTransform(new Matrix4f(), new Vector4f(1, 1, 1, 4),
                    new Vector3f(mc.getWindow().getWidth(), mc.getWindow().getHeight(), 0), new Matrix4f());
            FilterMode filter = FilterMode.NEAREST;
            RenderPass pass = Gpu26.pass(() -> "ap_portal_bg", out, depth);
            try {
                pass.setPipeline(bgPipeline());
                Gpu26.bindTransforms(pass, dyn);
                Gpu26.bindQuad(pass, vb, indices, ib);
                // Main color fills both samplers only because they must be bound; the drawn color
                // comes from the vertices.
                Gpu26.bindTexture(pass, "Sampler0", out, filter);
                Gpu26.bindTexture(pass, "Sampler1", out, filter);
                Gpu26.drawQuad(pass);
            } finally { pass.close(); RenderSystem.restoreProjectionMatrix(); }
        } catch (Throwable t) {
            LOGGER.error("[ActualPortals] STENCIL opening-background fill FAILED", t);
        } finally {
            if (vb != null) vb.close();
        }
    }

    /**
     * Draws the whole destination texture over the main target with the composite pipeline. Unlike
     * composite, it neither reads nor clears renderedThisFrame, so it can keep showing the last
     * good frame.
     */
    @Override
    public void compositeFullScreen() {
        // Needs a target that has held at least one successful destination render.
        if (target == null || !hasRenderedOnce) return;
        Minecraft mc = Minecraft.getInstance();
        GpuTextureView out = Gpu26.colorView(ClientGpu.mainTarget());
        GpuTextureView src = Gpu26.colorView(target);
        if (out == null || src == null) return;
        GpuBuffer vb = null;
        try {
            try (var bbb = Gpu26.byteBuffer(DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize() * 4)) {
                BufferBuilder b = Gpu26.quads(bbb, DefaultVertexFormat.POSITION_TEX_COLOR);
                float[] ndc = {-1, -1,  -1, 1,  1, 1,  1, -1};
                // UV follows NDC: (−1,−1) samples (0,0) and (1,1) samples (1,1), so the texture
                // lands on the screen without flipping.
                float[] uv  = { 0, 0,    0, 1,  1, 1,  1,  0};
                for (int i = 0; i < 4; i++)
                    b.addVertex(ndc[i * 2], ndc[i * 2 + 1], 0).setUv(uv[i * 2], uv[i * 2 + 1]).setColor(0xFFFFFFFF);
                try (MeshData mesh = b.buildOrThrow()) {
                    vb = Gpu26.vertexBuffer(() -> "ap_portal_fullscreen_quad", mesh.vertexBuffer());
                }
            }
            RenderSystem.AutoStorageIndexBuffer indices = Gpu26.quadIndices();
            GpuBuffer ib = indices.getBuffer(6);
            RenderSystem.backupProjectionMatrix();
            RenderSystem.setProjectionMatrix(projMatrixBuffer.getBuffer(new Matrix4f()), ProjectionType.ORTHOGRAPHIC);
            GpuBufferSlice dyn = Gpu26.writeTransform(new Matrix4f(), new Vector4f(1, 1, 1, 0), new Vector3f(mc.getWindow().getWidth(), mc.getWindow().getHeight(), 0), new Matrix4f());
            // LINEAR (not nearest) for the full-screen bridge.
            FilterMode filter = FilterMode.LINEAR;
            // The target is rw×rh, which differs from the screen size when RENDER_SCALE is not 1;
            // that stretch is why linear filtering is used here.
            RenderPass pass = Gpu26.pass(() -> "ap_portal_fullscreen", out);
            try {
                pass.setPipeline(compositePipeline());
                Gpu26.bindTransforms(pass, dyn);
                Gpu26.bindQuad(pass, vb, indices, ib);
                Gpu26.bindTexture(pass, "Sampler0", src, filter);
                Gpu26.bindTexture(pass, "Sampler1", src, filter);
                Gpu26.drawQuad(pass);
            } finally { pass.close(); RenderSystem.restoreProjectionMatrix(); }
        } catch (Throwable t) {
            LOGGER.error("[ActualPortals] Spike full-screen bridge composite FAILED", t);
        } finally {
            if (vb != null) vb.close();
        }
    }

    /**
     * Composites the destination only inside the portal rectangle, found per pixel from a
     * full-screen quad. No depth attachment is bound, so the main depth is untouched.
     */
    @Override
    public void compositeOpeningMask(Matrix4f sceneVP, Vec3 normalWorld, Vec3 centerRel,
                                         Vec3 rightWorld, Vec3 upWorld, double halfW, double halfH) {
        // Same check as compositeFullScreen: the destination texture must hold a successfully
        // rendered frame before it can become visible.
        if (target == null || !hasRenderedOnce) return;
        Minecraft mc = Minecraft.getInstance();
        GpuTextureView out = Gpu26.colorView(ClientGpu.mainTarget());
        GpuTextureView src = Gpu26.colorView(target);
        if (out == null || src == null) return;

        // Inverse of the scene view-projection, for reconstructing world points per pixel.
        Matrix4f invVP = new Matrix4f(sceneVP).invert();
        // Pack center/right/up and the half size into one column-major matrix.
        Matrix4f pack = new Matrix4f();
        pack.setColumn(0, new Vector4f((float) centerRel.x, (float) centerRel.y, (float) centerRel.z, 0));
        pack.setColumn(1, new Vector4f((float) rightWorld.x, (float) rightWorld.y, (float) rightWorld.z, 0));
        pack.setColumn(2, new Vector4f((float) upWorld.x, (float) upWorld.y, (float) upWorld.z, 0));
        // Column 3 .z is 0 here, whereas in the ray stamp it flags bound scene depth.
        pack.setColumn(3, new Vector4f((float) halfW, (float) halfH, 0, 1));

        float[] ndc = {-1, -1,  -1, 1,  1, 1,  1, -1};
        GpuBuffer vb = null;
        try {
            try (var bbb = Gpu26.byteBuffer(DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize() * 4)) {
                BufferBuilder b = Gpu26.quads(bbb, DefaultVertexFormat.POSITION_TEX_COLOR);
                for (int i = 0; i < 4; i++) b.addVertex(ndc[i * 2], ndc[i * 2 + 1], 0).setUv(0, 0).setColor(0xFFFFFFFF);
                try (MeshData mesh = b.buildOrThrow()) {
                    vb = Gpu26.vertexBuffer(() -> "ap_portal_opening_quad", mesh.vertexBuffer());
                }
            }
            RenderSystem.AutoStorageIndexBuffer indices = Gpu26.quadIndices();
            GpuBuffer ib = indices.getBuffer(6);
            RenderSystem.backupProjectionMatrix();
            // Install the scene's view-projection for this pass.
            RenderSystem.setProjectionMatrix(projMatrixBuffer.getBuffer(new Matrix4f(sceneVP)), ProjectionType.PERSPECTIVE);
            GpuBufferSlice dyn = Gpu26.writeTransform(invVP, new Vector4f((float) normalWorld.x, (float) normalWorld.y, (float) normalWorld.z,
                    3), new Vector3f(mc.getWindow().getWidth(), mc.getWindow().getHeight(), 0), pack);
            FilterMode filter = FilterMode.LINEAR;
            RenderPass pass = Gpu26.pass(() -> "ap_portal_opening", out); // color only
            try {
                pass.setPipeline(compositePipeline());
                Gpu26.bindTransforms(pass, dyn);
                Gpu26.bindQuad(pass, vb, indices, ib);
                Gpu26.bindTexture(pass, "Sampler0", src, filter);
                Gpu26.bindTexture(pass, "Sampler1", src, filter);
                Gpu26.drawQuad(pass);
            } finally { pass.close(); RenderSystem.restoreProjectionMatrix(); }
            // Gated capture of the opening-mask frame every 20 frames into one of 6 slots.
            if (DestinationWorld.THRESHOLD_SHOTS && (thresholdFrames++ % 20) == 0) {
                final int slot = (thresholdFrames / 20) % 6;
                Gpu26.screenshot(ClientGpu.mainTarget(), img -> {
                    try { img.writeToFile(Path.of("/tmp/ap_opening_" + slot + ".png")); } catch (Exception e) { LOGGER.warn("[ActualPortals] opening-mask screenshot failed", e); }
                    img.close();
                });
            }
        } catch (Throwable t) {
            LOGGER.error("[ActualPortals] opening-mask composite FAILED", t);
        } finally {
            if (vb != null) vb.close();
        }
    }

    /**
     * Releases the GPU resources. target is set to null, so a later renderToScreen allocates a
     * fresh one.
     */
    @Override
    public void disposeRender() {
        fogRenderer.close();
        resourcePool.close();
        projMatrixBuffer.close();
        if (target != null) { target.destroyBuffers(); target = null; }
    }
}
