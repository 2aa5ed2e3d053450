package codx.mixin.client;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Forces LightmapRenderStateExtractor to re-extract for the spike state. */
@Mixin(LightmapRenderStateExtractor.class)
public interface IELightmapExtractor {
    @Accessor("needsUpdate")
    void ap$setNeedsUpdate(boolean v);
}
