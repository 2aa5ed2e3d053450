/*
 * Mixin into class_310 that injects at the tail of method_1574 and passes the client instance to
 * ClassicAutoTest.tick.
 */
package codx.mixin.classic;

import codx.dev.ClassicAutoTest;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Drives {@link ClassicAutoTest} once per client tick. */
@Mixin(class_310.class)
public class MixinMinecraftDevTick {

    @Inject(method = "method_1574", at = @At("TAIL"))
    private void actualportals$driveClassicAutoTest(CallbackInfo ci) {
        // The cast through Object lets the mixin's own type be treated as the target class_310 at
        // compile time.
        ClassicAutoTest.tick((class_310) (Object) this);
    }
}
