// Stand-in for Minecraft 26.x SectionMesh: a compiled section, here the number of non-air blocks in it.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.Direction;

/** The compiled geometry of one 16x16x16 section: how many non-air blocks it draws. */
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

    public boolean isEmpty() {
        return blockCount == 0;
    }

    /** Whether one can see from face {@code from} to face {@code to}; the stand-in never proves a wall. */
    public boolean facesCanSeeEachother(Direction from, Direction to) {
        return true;
    }
}
