package codx.mixin.classic.render;

import codx.client.DestinationWorld;
import codx.client.PortalSpike;
import codx.client.render.RenderBackend;
import codx.client.render.SpikeRenderHooks;
import codx.mixin.client.IELevelRenderer;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.WrapWithCondition;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_6850;
import net.minecraft.class_761;
import net.minecraft.class_769;
import net.minecraft.class_846;
import net.minecraft.class_8679;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the destination {@link class_761} render as a spike inside a portal: it skips the occlusion
 * graph and vanilla's frustum application, fills its visible sections itself, compiles its sections
 * synchronously, and draws no weather or outlines. Also adjusts the render distance of adopted and
 * bubble renderers and forwards block changes of the main renderer.
 */
@Mixin(class_761.class)
public abstract class MixinLevelRenderer {
    private static final Logger AP_LOG = LogUtils.getLogger();
    @Shadow @Final private ObjectArrayList<class_846.class_851> field_45616;

    /** {@code true} iff this renderer is the destination spike renderer. */
    private boolean actualportals$isSpike() { return this == DestinationWorld.SPIKE_RENDERER; }

    /** Overrides the effective render distance for the adopted renderer and for bubble renderers. */
    @ModifyExpressionValue(method = {"setupRender", "method_74752", "method_3279", "method_22710"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_315;method_38521()I"))
    private int actualportals$clampSpikeViewDistance(int original) {
        if (this == DestinationWorld.ADOPTED_RENDERER && (!DestinationWorld.ADOPT_SETTLED || original == DestinationWorld.ADOPTED_RADIUS)) return DestinationWorld.ADOPTED_RADIUS + 1;
        int radius = DestinationWorld.bubbleRadiusOf(this);
        return radius >= 0 ? radius + 1 : original;
    }

    /** Skip the occlusion graph for the spike; its visible sections are filled below instead. */
    @WrapWithCondition(method = {"setupRender", "method_74752"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8679;method_52834(ZLnet/minecraft/class_4184;Lnet/minecraft/class_4604;Ljava/util/List;Lit/unimi/dsi/fastutil/longs/LongOpenHashSet;)V"))
    private boolean actualportals$skipOcclusionGraphForSpike(class_8679 graph, boolean smartCull, class_4184 camera, class_4604 frustum, List<class_846.class_851> sections, LongOpenHashSet loadedEmptySections) {
        return !actualportals$isSpike();
    }

    /** Fill the spike's visible-section list once vanilla's setup has run. */
    @Inject(method = "method_74752", at = @At("RETURN"))
    private void actualportals$fillVisibleSectionsForSpike(class_4184 camera, class_4604 frustum, boolean isSpectator, CallbackInfo ci) {
        actualportals$fillVisibleSections(frustum);
    }

    @Unique
    private void actualportals$fillVisibleSections(class_4604 frustum) {
        if (!actualportals$isSpike()) return;
        class_769 viewArea = ((IELevelRenderer) this).ap$viewArea();
        if (viewArea == null || viewArea.field_4150 == null) return;
        // Let the render backend's portal occlusion cull fill the list; if it declines or throws,
        // fall back to adding every section inside the frustum.
        class_243 cam = DestinationWorld.SPIKE_CAMERA;
        SpikeRenderHooks hooks = RenderBackend.hooks;
        if (cam != null && hooks != null) {
            try {
                if (hooks.fillVisible(viewArea, class_2338.method_49638(cam), frustum, field_45616)) return;
            } catch (Throwable t) {
                AP_LOG.warn("[ActualPortals] portal occlusion cull failed; frustum-filling this frame", t);
            }
        }
        field_45616.clear();
        for (class_846.class_851 sec : viewArea.field_4150) {
            if (sec == null) continue;
            class_238 bb;
            try { bb = sec.method_40051(); } catch (Throwable t) { bb = null; }
            if (bb == null || frustum.method_23093(bb)) field_45616.add(sec);
        }
    }

    /** Compile the spike's sections synchronously instead of scheduling them on the dispatcher. */
    @Redirect(method = "method_3269", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_846;method_3627(Lnet/minecraft/class_846$class_851;Lnet/minecraft/class_6850;)V"))
    private void actualportals$forceAsyncCompileForSpike(class_846 dispatcher, class_846.class_851 section, class_6850 cache) {
        if (actualportals$isSpike()) section.method_22777(cache);
        else dispatcher.method_3627(section, cache);
    }

    @WrapWithCondition(method = {"setupRender", "method_74752"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_761;method_38551(Lnet/minecraft/class_4604;)V"))
    private boolean actualportals$skipApplyFrustumForSpike(class_761 self, class_4604 frustum) {
        return !actualportals$isSpike();
    }

    /** While a spike is rendering, use a plain copy of the frustum instead of vanilla's offset one. */
    @Inject(method = "method_52816", at = @At("HEAD"), cancellable = true)
    private static void actualportals$skipOffsetFrustumForSpike(class_4604 frustum, CallbackInfoReturnable<class_4604> cir) {
        if (PortalSpike.rendering) cir.setReturnValue(new class_4604(frustum));
    }

    /** Skip weather rendering for the spike. */
    @Inject(method = "method_62203", at = @At("HEAD"), cancellable = true)
    private void actualportals$skipWeatherForSpike(CallbackInfo ci) {
        if (actualportals$isSpike()) ci.cancel();
    }

    /** The spike never draws entity outlines. */
    @Inject(method = "method_3270", at = @At("HEAD"), cancellable = true)
    private void actualportals$noOutlinesForSpike(CallbackInfoReturnable<Boolean> cir) {
        if (actualportals$isSpike()) cir.setReturnValue(false);
    }

    /** Forwards block changes seen by the main level renderer to {@link PortalSpike}. */
    @Inject(method = "method_8570", at = @At("HEAD"))
    private void actualportals$onBlockChanged(class_1922 level, class_2338 pos,
            class_2680 oldState, class_2680 newState, int flags, CallbackInfo ci) {
        if (this == class_310.method_1551().field_1769) PortalSpike.onWorldBlockChanged(pos, newState);
    }
}
