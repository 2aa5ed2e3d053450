/*
 * Mixin into class_310 that calls the static PortalSpike.clientTick after method_1574 runs,
 * passing no client state.
 */
package codx.mixin.classic.render;

import codx.client.PortalSpike;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Calls {@link PortalSpike#clientTick()} at the end of every client tick.
 */
@Mixin(class_310.class)
public class MixinMinecraftTick {

    /**
     * TAIL places the call before the method's final return, after that method's own work.
     */
    @Inject(method = "method_1574", at = @At("TAIL"))
    private void actualportals$driveSeamlessManager(CallbackInfo ci) {
        PortalSpike.clientTick();
    }
}
