package codx.client.render.v26;

import codx.client.DestinationWorld;
import codx.client.PortalSpike;
import codx.client.compat.ClientGpu;
import codx.client.compat.SceneMatrices;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * Live client-render entry points for the v26 line: scene-depth snapshots and main-target
 * screenshots, with the GPU calls routed through {@link Gpu26}.
 */
public final class RenderBridge26 {
    /** Snapshot of the rendered main target's depth, sampled for the occlusion tests. */
    private static RenderTarget sceneDepthCapture;

    private RenderBridge26() {
    }

    /**
     * Snapshots the rendered main target's depth AND the scene view-projection together, so
     * the depth values and the projection that produced them belong to the same instant.
     *
     * @return whether the snapshot was taken.
     */
    private static boolean captureSceneDepthAndVP(Minecraft mc) {
        PortalSpike.capturedSceneVPValid = false;
        final RenderTarget main = ClientGpu.mainTarget();
        if (main == null || main.getDepthTexture() == null) {
            return false;
        }
        try {
            final int w = main.width;
            final int h = main.height;
            // The depth copy needs matching sizes, so keep the snapshot target sized to the main one.
            if (sceneDepthCapture == null) {
                sceneDepthCapture = Gpu26.newTarget("ap_scene_depth", w, h, true);
            }
            else if (sceneDepthCapture.width != w || sceneDepthCapture.height != h) {
                sceneDepthCapture.resize(w, h);
            }
            sceneDepthCapture.copyDepthFrom(main);
            PortalSpike.capturedSceneVP.set(SceneMatrices.sceneVp());
            PortalSpike.capturedSceneVPValid = true;
            return true;
        }
        catch (Throwable t) {
            PortalSpike.LOGGER.error("[ActualPortals] scene-depth snapshot FAILED", t);
            return false;
        }
    }

    /**
     * Snapshots the scene depth + VP mid-frame when a destination world was rendered this frame,
     * depth occlusion is enabled and the previous snapshot is stale or invalid.
     */
    public static void captureSceneDepthNow() {
        final DestinationWorld destWorld = PortalSpike.current();
        if (PortalSpike.rendering || destWorld == null || PortalSpike.sourcePortal == null
                || !destWorld.renderedThisFrame) {
            return;
        }
        if (!DestinationWorld.DEPTH_OCCLUSION) {
            return;
        }
        if (!PortalSpike.depthSnapshotStale && PortalSpike.capturedSceneVPValid) {
            return;
        }
        captureSceneDepthAndVP(Minecraft.getInstance());
    }

    /**
     * The depth view of the captured scene depth, or {@code null} when no valid snapshot exists.
     */
    public static GpuTextureView getCapturedDepthView() {
        return (sceneDepthCapture == null || !PortalSpike.capturedSceneVPValid)
            ? null : Gpu26.depthView(sceneDepthCapture);
    }

    static void screenshotMainTarget(Path path, String failMessage) {
        Minecraft.getInstance();
        Gpu26.screenshot(ClientGpu.mainTarget(), img -> {
            try {
                img.writeToFile(path);
            }
            catch (Exception e) {
                PortalSpike.LOGGER.warn("[ActualPortals] {}", failMessage, e);
            }
            img.close();
        });
    }
}
