// Stand-in for Minecraft 26.x LevelExtractor: prepares a LevelRenderer's sections around the camera each frame.
package net.minecraft.client.renderer.extract;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.packs.resources.ResourceManager;

public class LevelExtractor {
    private final Minecraft minecraft;
    private final LevelRenderer levelRenderer;
    private ClientLevel level;
    private boolean shouldInvalidateCompiledGeometry;
    private int lastViewDistance = -1;

    public LevelExtractor(Minecraft minecraft, LevelRenderState levelRenderState, LevelRenderer levelRenderer) {
        this.minecraft = minecraft;
        this.levelRenderer = levelRenderer;
    }

    /** Points this extractor and its renderer at {@code level} and asks for a rebuild. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        levelRenderer.setLevel(level);
        if (level != null) {
            allChanged();
        }
    }

    /** Asks for the renderer's sections to be rebuilt at the current render distance. */
    public void allChanged() {
        if (level == null) {
            return;
        }
        lastViewDistance = minecraft.options.getEffectiveRenderDistance();
        shouldInvalidateCompiledGeometry = true;
    }

    /** One frame: rebuild if needed, move the sections to the camera. */
    public void extract(DeltaTracker deltaTracker, Camera camera, float partialTick) {
        if (level == null) {
            return;
        }
        int viewDistance = minecraft.options.getEffectiveRenderDistance();
        if (viewDistance != lastViewDistance) {
            allChanged();
        }
        if (shouldInvalidateCompiledGeometry) {
            shouldInvalidateCompiledGeometry = false;
            levelRenderer.invalidateCompiledGeometry(level, minecraft.options, camera, minecraft.getBlockColors());
        }
        ViewArea viewArea = levelRenderer.viewArea();
        if (viewArea != null) {
            viewArea.repositionCamera(camera.position());
        }
        levelRenderer.sectionRenderDispatcher().setCameraPosition(camera.position());
        level.getChunkSource().flipUpdateTrackingSets();
    }

    /** A block changed: its section and neighbours get recompiled. */
    public void blockChanged(BlockPos pos, int flags) {
        if (level == null) {
            return;
        }
        setSectionDirtyWithNeighbors(SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getY()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    /** Marks section (x, y, z) and its 26 neighbours dirty. */
    public void setSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ) {
        setSectionRangeDirty(sectionX - 1, sectionY - 1, sectionZ - 1, sectionX + 1, sectionY + 1, sectionZ + 1);
    }

    /** Marks every section in the box (inclusive) dirty. */
    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        ViewArea viewArea = levelRenderer.viewArea();
        if (viewArea == null) {
            return;
        }
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    viewArea.setDirty(x, y, z);
                }
            }
        }
    }

    /** Resources changed: everything is rebuilt. */
    public void onResourceManagerReload(ResourceManager resourceManager) {
        allChanged();
    }
}
