package codx.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.List;

import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;

/**
 * Per-version render/FBO hooks reached from version-neutral code.
 */
public interface SpikeRenderHooks {
    /** BFS-cull {@code viewArea} into {@code out}. {@code false} → caller falls back to a full {@code forEach}. */
    boolean fillVisible(ViewArea viewArea, BlockPos cameraBlock,
                            Frustum frustum, List<SectionRenderDispatcher.RenderSection> out);

    /** Restore the opening's outer-ring background fill. */
    void fillMaskedBackground();

    /** Re-snapshot the main target's depth buffer now the opaque chunk pass is done. */
    void captureSceneDepth();

    /** A framebuffer was (re)created; release any per-version GPU state keyed on the old one. */
    void onTargetCreated(RenderTarget target);
}
