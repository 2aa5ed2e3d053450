// Stand-in for Minecraft 26.x SectionMesh: a compiled section, here the number of non-air blocks in it.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.Direction;

public class SectionMesh {
    /** A section not compiled yet. */
    public static final SectionMesh UNCOMPILED = new SectionMesh(0);

    private final int blockCount;

    public SectionMesh(int blockCount) {
        this.blockCount = blockCount;
    }

    public int blockCount() {
        return blockCount;
    }

    /** Whether one can see from face to face: always. */
    public boolean facesCanSeeEachother(Direction from, Direction to) {
        return true;
    }
}
