// Stand-in for Minecraft 26.x RenderSectionRegion: the level snapshot one section is compiled from.
package net.minecraft.client.renderer.chunk;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class RenderSectionRegion {
    private final ClientLevel level;
    private final LevelLightEngine lightEngine;
    private final LevelChunk chunk;
    private final int sectionY;

    public RenderSectionRegion(ClientLevel level, long sectionNode) {
        this.level = level;
        this.lightEngine = level.getLightEngine();
        this.chunk = level.getChunk(SectionPos.x(sectionNode), SectionPos.z(sectionNode));
        this.sectionY = SectionPos.y(sectionNode);
    }

    /** The chunk the section lies in (null when not loaded). */
    public LevelChunk chunk() {
        return chunk;
    }

    /** Non-air blocks in the section. */
    public int countNonAirBlocks() {
        if (chunk == null) {
            return 0;
        }
        int[] count = {0};
        chunk.forEachBlock((pos, state) -> {
            if (SectionPos.blockToSectionCoord(pos.getY()) == sectionY) {
                count[0]++;
            }
        });
        return count[0];
    }
}
