package codx.mixin.client;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads LevelRenderer's vanilla fields the spike view needs. */
@Mixin(LevelRenderer.class)
public interface IELevelRenderer {
    @Accessor("featureRenderDispatcher")
    FeatureRenderDispatcher ap$featureRenderDispatcher();
    // The renderer's section grid.
    @Accessor("viewArea")
    ViewArea ap$viewArea();
}
