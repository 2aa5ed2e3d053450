package codx.mixin.client;

import codx.client.PortalSpike;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Redirects the frame's hitResult through the portal opening
 *  (PortalSpike.redirectPickFrame) and turns hits on portal blocks into misses.
 *  Runs at RETURN so it applies after vanilla's pick. */
@Mixin(Minecraft.class)
public class MixinMinecraft {

    @Inject(method = "pick", at = @At("RETURN"))
    private void actualportals$redirectPickThroughPortal(float partialTick, CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        HitResult forged = PortalSpike.redirectPickFrame(partialTick);
        if (forged != null) {
            mc.hitResult = forged;
            if (forged instanceof EntityHitResult ehr) {
                mc.crosshairPickEntity = ehr.getEntity();
            }
        } else if (PortalSpike.isPortalBlockHit(mc.hitResult)) {
            // Portal blocks are never hit: replace with a miss at the same location.
            BlockHitResult hr = (BlockHitResult) mc.hitResult;
            mc.hitResult = BlockHitResult.miss(
                    hr.getLocation(), hr.getDirection(), hr.getBlockPos());
        }
    }

    // Breaks the destination block through the portal instead of vanilla's attack.
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void actualportals$startAttackThroughPortal(CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = (Minecraft) (Object) this;
        if (PortalSpike.interactActive
                && PortalSpike.interactDestPos != null
                && mc.player != null
                && PortalSpike.tryBreakThroughPortal(PortalSpike.interactDestPos)) {
            mc.player.swing(InteractionHand.MAIN_HAND);
            cir.setReturnValue(true);
        }
    }

    // Skips vanilla's continued mining while interacting through the portal.
    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void actualportals$continueAttackThroughPortal(boolean leftDown, CallbackInfo ci) {
        if (leftDown && PortalSpike.interactActive
                && PortalSpike.interactDestPos != null) {
            ci.cancel();
        }
    }
}
