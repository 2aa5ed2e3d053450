// Stand-in for Minecraft 26.x SectionOcclusionGraph: picks the view area's sections inside the camera frustum.
package net.minecraft.client.renderer;

import java.util.List;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ChunkLoadingRenderState;
import net.minecraft.core.SectionPos;

public class SectionOcclusionGraph {
    private final List<SectionRenderDispatcher.RenderSection> visibleSections;
    private ViewArea viewArea;

    /** {@code visibleSections} is the list {@link #update} fills. */
    public SectionOcclusionGraph(List<SectionRenderDispatcher.RenderSection> visibleSections) {
        this.visibleSections = visibleSections;
    }

    /** Works on {@code viewArea} from now on. */
    public void reset(ViewArea viewArea) {
        this.viewArea = viewArea;
    }

    /** Refills the visible sections for {@code camera} within {@code viewDistance} sections. */
    public void update(CameraRenderState camera, int viewDistance, ChunkLoadingRenderState chunkLoading) {
        visibleSections.clear();
        if (viewArea == null) {
            return;
        }
        Frustum frustum = new Frustum(camera.viewRotationMatrix, camera.projectionMatrix);
        frustum.prepare(camera.pos.x, camera.pos.y, camera.pos.z);
        addSectionsInFrustum(frustum, viewDistance, camera, visibleSections);
    }

    /**
     * Checks every view-area section for square distance and frustum only, without occlusion
     * culling; Minecraft's graph instead floods outward from the camera section through faces that
     * can see each other.
     */
    private void addSectionsInFrustum(Frustum frustum, int viewDistance, CameraRenderState camera,
            List<SectionRenderDispatcher.RenderSection> out) {
        int camX = SectionPos.blockToSectionCoord(camera.blockPos.getX());
        int camZ = SectionPos.blockToSectionCoord(camera.blockPos.getZ());
        for (SectionRenderDispatcher.RenderSection section : viewArea.sections()) {
            long node = section.getSectionNode();
            if (Math.abs(SectionPos.x(node) - camX) <= viewDistance && Math.abs(SectionPos.z(node) - camZ) <= viewDistance
                    && frustum.isVisible(section.getBoundingBox())) {
                out.add(section);
            }
        }
    }
}
