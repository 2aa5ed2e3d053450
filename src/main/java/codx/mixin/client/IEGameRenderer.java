package codx.mixin.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.GlobalSettingsUniform;
import net.minecraft.client.renderer.Lightmap;
import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Lets us swap GameRenderer's main camera + main render target for a portal pass. */
@Mixin(GameRenderer.class)
public interface IEGameRenderer {
    @Mutable
    @Accessor("mainCamera")
    void ap$setMainCamera(Camera cam);
    @Mutable
    @Accessor("mainRenderTarget")
    void ap$setMainRenderTarget(RenderTarget rt);
    // Re-runs the private camera extract.
    @Invoker("extractCamera")
    void ap$extractCamera(DeltaTracker dt, float f, float g);
    // Vanilla's fog renderer.
    @Accessor("fogRenderer")
    FogRenderer ap$fogRenderer();
    // Vanilla's lightmap.
    @Accessor("lightmap")
    Lightmap ap$lightmap();
    @Accessor("lightmapRenderStateExtractor")
    LightmapRenderStateExtractor ap$lightmapExtractor();
    // The global settings uniform.
    @Accessor("globalSettingsUniform")
    GlobalSettingsUniform ap$globalSettingsUniform();
}
