// Stand-in for Minecraft 26.x ChunkSectionsToRender: the terrain draws a level render was asked to make, per layer.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.EnumMap;
import java.util.List;

public class ChunkSectionsToRender {
    private final EnumMap<ChunkSectionLayer, Int2ObjectOpenHashMap<List<RenderPass.Draw<GpuBufferSlice[]>>>> drawGroupsPerLayer;
    private final int maxIndicesRequired;

    public ChunkSectionsToRender(
            EnumMap<ChunkSectionLayer, Int2ObjectOpenHashMap<List<RenderPass.Draw<GpuBufferSlice[]>>>> drawGroupsPerLayer,
            int maxIndicesRequired) {
        this.drawGroupsPerLayer = drawGroupsPerLayer;
        this.maxIndicesRequired = maxIndicesRequired;
    }

    /** Number of draws over all layers and groups. */
    public int drawCount() {
        int n = 0;
        for (Int2ObjectOpenHashMap<List<RenderPass.Draw<GpuBufferSlice[]>>> groups : drawGroupsPerLayer.values()) {
            for (List<RenderPass.Draw<GpuBufferSlice[]>> draws : groups.values()) {
                n += draws.size();
            }
        }
        return n;
    }
}
