/*
 * Mixin accessor interface that gives read access to Frustum's private view vector field.
 */
package codx.mixin.client;

import net.minecraft.client.renderer.culling.Frustum;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes Frustum's private view vector. */
@Mixin(Frustum.class)
public interface IEFrustum {
    @Accessor("viewVector")
    Vector4f ap$viewVector();
}
