package codx.mixin.classic.render;

import codx.client.PortalSpike;

import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes targeting work through an open portal. After vanilla's pick has run, the hit result is
 * replaced with the one {@link PortalSpike#redirectPickFrame(float)} casts through the portal, if any
 * (also updating the targeted entity). Otherwise a hit on the portal block itself is turned into a miss.
 */
@Mixin(class_757.class)
public class MixinGameRendererPick {

    @Inject(method = "method_3190(F)V", at = @At("TAIL"))
    private void actualportals$redirectPickThroughPortal(float partial, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();

        class_239 hit = PortalSpike.redirectPickFrame(partial);
        if (hit != null) {
            mc.field_1765 = hit;
            if (hit instanceof class_3966 entityHit) {
                mc.field_1692 = entityHit.method_17782();
            }
        } else if (PortalSpike.isPortalBlockHit(mc.field_1765)) {
            class_3965 blockHit = (class_3965) mc.field_1765;
            mc.field_1765 = class_3965.method_17778(
                blockHit.method_17784(), blockHit.method_17780(), blockHit.method_17777());
        }
    }
}
