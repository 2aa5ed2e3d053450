package codx.mixin.client;

import net.minecraft.client.RotatingSectionStorage;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes ViewArea's section grid. */
@Mixin(ViewArea.class)
public interface IEViewArea {
    // All render sections held by this view area.
    @Accessor("sections")
    RotatingSectionStorage<SectionRenderDispatcher.RenderSection> ap$sections();
    // Looks up a render section by its packed section key.
    @Invoker("getRenderSection")
    SectionRenderDispatcher.RenderSection ap$getRenderSection(long sectionKey);
}
