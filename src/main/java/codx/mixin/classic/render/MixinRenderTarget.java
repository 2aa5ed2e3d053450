package codx.mixin.classic.render;

import codx.client.render.RenderBackend;
import codx.client.render.SpikeRenderHooks;

import net.minecraft.class_276;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies the active render backend whenever a render target is created or resized, so it can
 * attach its stencil buffer.
 */
@Mixin(class_276.class)
public class MixinRenderTarget {

    @Inject(method = "method_1231(II)V", at = @At("TAIL"))
    private void actualportals$attachStencil(int width, int height, CallbackInfo ci) {
        actualportals$attachStencil();
    }

    @Unique
    private void actualportals$attachStencil() {
        SpikeRenderHooks hooks = RenderBackend.hooks;
        if (hooks != null) hooks.onTargetCreated((class_276) (Object) this);
    }
}
