/*
 * Wraps SectionOcclusionGraph's update and addSectionsInFrustum with log lines at entry and at
 * return, so a trace shows when each pass starts and finishes. Each hook reads the static
 * PortalSpike.trace flag at call time, so toggling it applies from the next call and costs only a
 * boolean check while off.
 */
package codx.mixin.client;

import codx.client.PortalSpike;

import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.SectionOcclusionGraph;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Occlusion-graph trace. Inert unless {@code PortalSpike.trace} is on. */
@Mixin(SectionOcclusionGraph.class)
public class MixinSectionOcclusionGraph {
    private static final Logger AP_LOG = LogUtils.getLogger();

    @Inject(method = "update", at = @At("HEAD"))
    private void actualportals$traceOcclusionEnter(CallbackInfo ci) {
        if (PortalSpike.trace) AP_LOG.info("[ActualPortals] Spike trace: >> occlusionGraph.update enter");
    }
    /**
     * A RETURN injection runs before each return in the method, so an exit by exception logs no
     * done line; an enter with no matching done points to such an exit.
     */
    @Inject(method = "update", at = @At("RETURN"))
    private void actualportals$traceOcclusionDone(CallbackInfo ci) {
        if (PortalSpike.trace) AP_LOG.info("[ActualPortals] Spike trace: >> occlusionGraph.update done");
    }
    @Inject(method = "addSectionsInFrustum", at = @At("HEAD"))
    private void actualportals$traceAddEnter(CallbackInfo ci) {
        if (PortalSpike.trace) AP_LOG.info("[ActualPortals] Spike trace: >> addSectionsInFrustum enter");
    }
    @Inject(method = "addSectionsInFrustum", at = @At("RETURN"))
    private void actualportals$traceAddDone(CallbackInfo ci) {
        if (PortalSpike.trace) AP_LOG.info("[ActualPortals] Spike trace: >> addSectionsInFrustum done");
    }
}
