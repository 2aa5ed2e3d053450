package codx.mixin.client;

import codx.client.DestinationWorld;
import codx.client.PortalSpike;
import codx.client.render.v26.StencilSupport;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.WrapWithCondition;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SectionOcclusionGraph;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ChunkLoadingRenderState;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * LevelRenderer adjustments for the detached spike renderer and the adopted
 * renderer.
 */
@Mixin(LevelRenderer.class)
public class MixinLevelRenderer {

    private static final Logger AP_LOG = LogUtils.getLogger();
    private static int actualportals$fillLogCount;

    /** Clamps the view distance used when the spike/adopted renderer rebuilds its geometry. */
    @ModifyExpressionValue(
            method = "invalidateCompiledGeometry",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options;getEffectiveRenderDistance()I")
    )
    private int actualportals$clampSpikeViewDistance(int original) {
        if ((Object) this == DestinationWorld.SPIKE_RENDERER) {
            if (PortalSpike.trace) AP_LOG.info("[ActualPortals] Spike trace: >> clamp view distance {} -> {}",
                    original, DestinationWorld.SPIKE_RADIUS + 1);
            return DestinationWorld.SPIKE_RADIUS + 1;
        }
        // Adopted renderer: once settled, any distance other than ADOPTED_RADIUS
        // passes through; otherwise it is clamped to ADOPTED_RADIUS + 1.
        if ((Object) this == DestinationWorld.ADOPTED_RENDERER) {
            // This is the same rule as in MixinLevelExtractor, so the section grid and the rebuilt
            // geometry use one radius.
            if (DestinationWorld.ADOPT_SETTLED && original != DestinationWorld.ADOPTED_RADIUS) return original;
            return DestinationWorld.ADOPTED_RADIUS + 1;
        }
        return original;
    }

    /**
     * Skip vanilla SectionOcclusionGraph for the spike renderer; its visible
     * sections are filled by MixinLevelExtractor instead.
     */
    @WrapWithCondition(
            method = "render",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/renderer/SectionOcclusionGraph;update(Lnet/minecraft/client/renderer/state/level/CameraRenderState;ILnet/minecraft/client/renderer/state/level/ChunkLoadingRenderState;)V")
    )
    private boolean actualportals$skipOcclusionGraphForSpike(
            SectionOcclusionGraph graph,
            CameraRenderState cam,
            int radius,
            ChunkLoadingRenderState cl) {
        // Only the spike renderer is skipped. All others, including the adopted renderer, keep
        // vanilla occlusion.
        return (Object) this != DestinationWorld.SPIKE_RENDERER;
    }

    /**
     * Compile synchronously for other renderers (unchanged), but make the SPIKE
     * renderer compile its sections asynchronously.
     */
    @Redirect(method = "compileSections",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/renderer/chunk/SectionRenderDispatcher$RenderSection;compileSync(Lnet/minecraft/client/renderer/chunk/RenderSectionRegion;)V"))
    private void actualportals$forceAsyncCompileForSpike(
            SectionRenderDispatcher.RenderSection section,
            RenderSectionRegion region) {
        if ((Object) this == DestinationWorld.SPIKE_RENDERER) {
            // The spike render does not wait on section builds. Sections get their new geometry
            // only once the async build finishes.
            section.compileAsync(region);
        } else {
            section.compileSync(region);
        }
    }

    /** Skip rain/snow during the spike pass. */
    @Inject(method = "addWeatherPass", at = @At("HEAD"), cancellable = true)
    private void actualportals$skipWeatherForSpike(CallbackInfo ci) {
        // Keyed on the rendering flag, not on the renderer, so it applies to whichever renderer
        // draws during the spike pass.
        if (PortalSpike.rendering) ci.cancel();
    }

    /** Keeps a copy of the projection passed to non-spike render calls. */
    @Inject(method = "render", at = @At("HEAD"))
    private void actualportals$captureMainProjection(CallbackInfo ci,
            @Local(argsOnly = true) Matrix4fc projection) {
        // Copied so that later changes to the passed matrix do not alter the stored one. Spike
        // renders are excluded so their projection never replaces the main one.
        if ((Object) this != DestinationWorld.SPIKE_RENDERER && projection != null) {
            DestinationWorld.MAIN_PROJECTION = new Matrix4f(projection);
        }
    }

    /** Re-establishes the stencil mask at the top of every spike render() call. */
    @Inject(method = "render", at = @At("HEAD"))
    private void actualportals$reassertStencilMask(CallbackInfo ci) {
        // When StencilSupport.masking is false, the spike render proceeds without reasserting any
        // mask.
        if ((Object) this == DestinationWorld.SPIKE_RENDERER && StencilSupport.masking) {
            StencilSupport.reassertMaskedDraw();
        }
    }

    /** Trace visibility only. */
    @Inject(method = "compileSections", at = @At("HEAD"))
    private void actualportals$traceCompile(CallbackInfo ci) {
        if (PortalSpike.trace) {
            AP_LOG.info("[ActualPortals] Spike trace: >> compileSections enter");
        }
    }

}
