/*
 * Mixin that skips LocalPlayer's portal transition effect whenever the mod's config reports it as
 * enabled.
 */
package codx.mixin.client;

import codx.config.Config;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses vanilla's portal transition effect while the mod is enabled.
 */
@Mixin(LocalPlayer.class)
public class MixinLocalPlayer {

    /**
     * Injecting at HEAD with cancellable set lets this callback stop the original method before
     * any of its body runs.
     */
    @Inject(method = "handlePortalTransitionEffect(Z)V", at = @At("HEAD"), cancellable = true)
    private void actualportals$noPortalTransitionEffect(boolean portalInsideEffective, CallbackInfo ci) {
        if (Config.get().enabled) {
            // Cancelling returns early; when the config flag is false the vanilla method runs
            // unchanged.
            ci.cancel();
        }
    }
}
