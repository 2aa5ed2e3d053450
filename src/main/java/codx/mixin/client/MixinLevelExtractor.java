/*
 * Adapts LevelExtractor to renderers other than the client's main one, telling them apart by
 * comparing the shadowed levelRenderer with Minecraft's renderer and with DestinationWorld's
 * SPIKE_RENDERER and ADOPTED_RENDERER. Block changes are forwarded only from the main extractor.
 * The render distance read in extract and allChanged is swapped for those two renderers. After
 * extract flips the chunk cache's tracking sets, the spike renderer's visible-section list is
 * rebuilt in place.
 */
package codx.mixin.client;

import codx.client.DestinationWorld;
import codx.client.PortalSpike;
import codx.client.render.v26.PortalOcclusionCuller;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes LevelExtractor work for detached renderers: eager invalidation on
 * allChanged, block-change forwarding from the main extractor, a clamped view
 * distance for the spike/adopted renderers and a visible-section fill for the
 * spike renderer.
 */
@Mixin(LevelExtractor.class)
public class MixinLevelExtractor {
    @Shadow @Final private LevelRenderer levelRenderer;
    @Shadow private ClientLevel level;
    @Shadow private boolean shouldInvalidateCompiledGeometry;

    // allChanged only sets shouldInvalidateCompiledGeometry; for a detached
    // renderer invalidate right away and clear the flag.
    @Inject(method = "allChanged", at = @At("TAIL"))
    private void actualportals$eagerInvalidateForDetached(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (this.levelRenderer == null || this.levelRenderer == mc.levelRenderer
                || this.level == null) {
            return;
        }
        this.levelRenderer.invalidateCompiledGeometry(this.level, mc.options,
                mc.gameRenderer.mainCamera(), mc.getBlockColors());
        this.shouldInvalidateCompiledGeometry = false;
    }

    // Forwards block changes seen by the main extractor to PortalSpike.
    @Inject(method = "blockChanged", at = @At("HEAD"))
    private void actualportals$onBlockChanged(BlockPos pos, int flags, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // Only the extractor held in Minecraft.levelExtractor forwards, so each block change
        // reaches PortalSpike once even when detached extractors see it too.
        if ((Object) this != mc.levelExtractor || this.level == null) {
            return;
        }
        PortalSpike.onWorldBlockChanged(pos, this.level.getBlockState(pos));
    }

    // Clamp the view distance used to build the spike/adopted section grid.
    @ModifyExpressionValue(method = {"extract", "allChanged"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options;getEffectiveRenderDistance()I"))
    private int actualportals$clampSpikeViewDistance(int original) {
        // For example, a SPIKE_RADIUS of 4 yields a view distance of 5.
        if (this.levelRenderer == DestinationWorld.SPIKE_RENDERER) return DestinationWorld.SPIKE_RADIUS + 1;
        if (this.levelRenderer == DestinationWorld.ADOPTED_RENDERER) {
            // Once ADOPT_SETTLED is set, only a distance exactly equal to ADOPTED_RADIUS is
            // bumped: with a radius of 6, an original 12 passes through while 6 becomes 7.
            if (DestinationWorld.ADOPT_SETTLED && original != DestinationWorld.ADOPTED_RADIUS) return original;
            return DestinationWorld.ADOPTED_RADIUS + 1;
        }
        return original;
    }

    // Fills the spike renderer's visible sections: occlusion-culled fill first,
    // plain frustum fill when that is not available or fails.
    @Inject(method = "extract",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientChunkCache;flipUpdateTrackingSets()V", shift = At.Shift.AFTER))
    private void actualportals$fillVisibleSectionsForSpike(DeltaTracker dt, Camera cam, float g, CallbackInfo ci) {
        if (this.levelRenderer != DestinationWorld.SPIKE_RENDERER) {
            return;
        }
        // A missing view area or cull frustum leaves the visible list untouched for this frame.
        ViewArea viewArea = this.levelRenderer.viewArea();
        if (viewArea == null) return;
        Frustum frustum = cam.getCullFrustum();
        if (frustum == null) return;

        // The list belongs to the level renderer and is filled in place, so both paths below write
        // straight into what the renderer draws.
        ObjectArrayList<SectionRenderDispatcher.RenderSection> vis = this.levelRenderer.visibleSections();
        // ok stays false when fillVisible throws, so an exception is logged and then falls through
        // to the frustum fill.
        boolean ok = false;
        try {
            ok = PortalOcclusionCuller.fillVisible(viewArea, cam, frustum, vis);
        } catch (Throwable t) {
            LogUtils.getLogger().warn("[ActualPortals] occlusion BFS failed; frustum-only fallback", t);
        }
        if (ok) {
            // Because of short-circuiting, the counter only advances while trace is on, logging on
            // calls 0, 60, 120 and so on; the stated bound is (2r+1)², 81 for a radius of 4.
            if (PortalSpike.trace && actualportals$fillLogCount++ % 60 == 0) {
                LogUtils.getLogger().info("[ActualPortals] occlusion-cull: {} sections drawn (bubble holds up to ~{} chunks)",
                        vis.size(), (2 * DestinationWorld.SPIKE_RADIUS + 1) * (2 * DestinationWorld.SPIKE_RADIUS + 1));
            }
            return;
        }

        // Fallback: plain frustum fill; sections without a bounding box are kept.
        vis.clear();
        // The list was just cleared, dropping anything a failed or partial occlusion fill left;
        // each non-null section in the grid is then tested.
        for (SectionRenderDispatcher.RenderSection section : ((IEViewArea) viewArea).ap$sections()) {
            if (section == null) continue;
            AABB bb;
            try {
                bb = section.getBoundingBox();
            } catch (Throwable t) {
                bb = null;
            }
            // A section whose bounding box is null or throws is kept, so the fallback draws extra
            // sections rather than dropping any.
            if (bb == null || frustum.isVisible(bb)) vis.add(section);
        }
    }

    /**
     * Static, so the throttle count is shared by every extractor instance.
     */
    private static int actualportals$fillLogCount;
}
