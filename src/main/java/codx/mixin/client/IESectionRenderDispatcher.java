package codx.mixin.client;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the dispatcher's camera position, used to sort translucent faces. */
@Mixin(SectionRenderDispatcher.class)
public interface IESectionRenderDispatcher {
    @Accessor("cameraPosition")
    AtomicReference<Vec3> ap$cameraPosition();
}
