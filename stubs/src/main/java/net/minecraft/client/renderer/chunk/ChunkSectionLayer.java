// Stand-in for Minecraft 26.x ChunkSectionLayer: the terrain draw layers.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer {
    SOLID
}
