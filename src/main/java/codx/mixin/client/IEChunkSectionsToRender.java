/*
 * Mixin accessor interface that exposes two private fields of ChunkSectionsToRender: the draw
 * groups for each section layer and the largest index count the draws need.
 */
package codx.mixin.client;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the layer-indexed draw groups and the required index count. */
@Mixin(ChunkSectionsToRender.class)
public interface IEChunkSectionsToRender {
    /**
     * Returns the map from section layer to integer-keyed lists of draw commands that carry GPU
     * buffer slice arrays.
     */
    @Accessor("drawGroupsPerLayer")
    EnumMap<ChunkSectionLayer, Int2ObjectOpenHashMap<List<RenderPass.Draw<GpuBufferSlice[]>>>> ap$drawGroupsPerLayer();
    @Accessor("maxIndicesRequired")
    int ap$maxIndicesRequired();
}
