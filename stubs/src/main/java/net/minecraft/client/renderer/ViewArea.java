// Stand-in for Minecraft 26.x ViewArea: the render sections within the view distance of the camera.
package net.minecraft.client.renderer;

import net.minecraft.client.RotatingSectionStorage;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ViewArea {
    private final SectionRenderDispatcher dispatcher;
    private final int viewDistance;
    private final RotatingSectionStorage<SectionRenderDispatcher.RenderSection> sections;

    public ViewArea(SectionRenderDispatcher dispatcher, Level level, int viewDistance, Vec3 cameraPos) {
        this.dispatcher = dispatcher;
        this.viewDistance = viewDistance;
        this.sections = new RotatingSectionStorage<>(viewDistance,
                SectionPos.blockToSectionCoord(level.getMinY()),
                SectionPos.blockToSectionCoord(level.getMinY() + level.getHeight() - 1));
        repositionCamera(cameraPos);
    }

    /** Centres the area on the column holding {@code cameraPos}; new sections start dirty. */
    public void repositionCamera(Vec3 cameraPos) {
        int x = SectionPos.blockToSectionCoord((int) Math.floor(cameraPos.x));
        int z = SectionPos.blockToSectionCoord((int) Math.floor(cameraPos.z));
        sections.recenter(x, z, node -> dispatcher.new RenderSection(node),
                SectionRenderDispatcher.RenderSection::release);
    }

    private SectionRenderDispatcher.RenderSection getRenderSection(long sectionKey) {
        return sections.get(sectionKey);
    }

    public int getViewDistance() {
        return viewDistance;
    }

    /** Every section in the area. */
    public Iterable<SectionRenderDispatcher.RenderSection> sections() {
        return sections;
    }

    /** Marks section (x, y, z) for recompiling, if it is in the area. */
    public void setDirty(int sectionX, int sectionY, int sectionZ) {
        SectionRenderDispatcher.RenderSection section = getRenderSection(SectionPos.asLong(sectionX, sectionY, sectionZ));
        if (section != null) {
            section.setDirty();
        }
    }

    /** Frees every section's terrain buffer range. */
    public void releaseAllBuffers() {
        for (SectionRenderDispatcher.RenderSection section : sections) {
            section.release();
        }
    }
}
