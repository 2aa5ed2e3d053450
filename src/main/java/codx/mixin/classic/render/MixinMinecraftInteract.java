package codx.mixin.classic.render;

import codx.client.PortalSpike;

import net.minecraft.class_1268;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes breaking work through an open portal. When a destination block is targeted through the
 * portal, the attack is applied to it instead of the real world, and the held-button continuation
 * is cancelled.
 */
@Mixin(class_310.class)
public class MixinMinecraftInteract {

    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void actualportals$startAttackThroughPortal(CallbackInfoReturnable<Boolean> cir) {
        class_310 mc = (class_310) (Object) this;
        if (PortalSpike.interactActive && PortalSpike.interactDestPos != null && mc.field_1724 != null
            && PortalSpike.tryBreakThroughPortal(PortalSpike.interactDestPos)) {
            mc.field_1724.method_6104(class_1268.field_5808);
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_1590", at = @At("HEAD"), cancellable = true)
    private void actualportals$continueAttackThroughPortal(boolean attacking, CallbackInfo ci) {
        if (attacking && PortalSpike.interactActive && PortalSpike.interactDestPos != null) ci.cancel();
    }
}
