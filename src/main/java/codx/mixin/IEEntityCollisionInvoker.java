package codx.mixin;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invokes the static private {@code Entity.collideWithShapes(Vec3, AABB, List<VoxelShape>)}, which resolves a movement
 *  vector against a list of collision shapes. */
@Mixin(Entity.class)
public interface IEEntityCollisionInvoker {
    @Invoker("collideWithShapes")
    static Vec3 actualportals$collideWithShapes(Vec3 movement, AABB entityBB, List<VoxelShape> collisions) {
        throw new UnsupportedOperationException();
    }
}
