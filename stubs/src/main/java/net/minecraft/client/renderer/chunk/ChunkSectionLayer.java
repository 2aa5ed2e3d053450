// Stand-in for Minecraft 26.x ChunkSectionLayer: the terrain draw layers.
package net.minecraft.client.renderer.chunk;

/** Terrain layers, drawn in this order. */
public enum ChunkSectionLayer {
    SOLID,
    CUTOUT,
    TRANSLUCENT
}
