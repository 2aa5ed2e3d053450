package codx.mixin;

import codx.portal.Portal;
import codx.portal.collision.EntityPortalCollision;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Routes an entity's movement collision through portal-aware collision while it is near a linked portal. */
@Mixin(Entity.class)
public abstract class MixinEntity {

    /** Portal-aware collision: resolves the move against both sides of each nearby linked portal. */
    @Inject(method = "collide", at = @At("HEAD"), cancellable = true)
    private void actualportals$collideThroughPortals(Vec3 move, CallbackInfoReturnable<Vec3> cir) {
        if (!EntityPortalCollision.enabled()) return;
        Entity entity = (Entity) (Object) this;
        List<Portal> portals = EntityPortalCollision.collidingPortals(entity);
        if (!portals.isEmpty()) {
            cir.setReturnValue(EntityPortalCollision.handleCollision(entity, move, portals));
        }
    }
}
