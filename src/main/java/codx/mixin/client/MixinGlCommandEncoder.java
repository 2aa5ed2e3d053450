package codx.mixin.client;

import codx.client.compat.ClientGpu;
import codx.client.render.v26.StencilSupport;

import com.mojang.blaze3d.systems.CommandEncoderBackend;
import com.mojang.blaze3d.textures.GpuTexture;

import org.joml.Vector4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the stencil mask is armed, records the main target's clear colour
 * (skipping repeat clears when EXACT_BACKGROUND is on) and confines clears to
 * StencilSupport.maskBox when it has a positive size.
 */
@Mixin(targets = "com.mojang.blaze3d.opengl.GlCommandEncoder", remap = false)
public class MixinGlCommandEncoder {
    @Inject(method = "clearColorAndDepthTextures(Lcom/mojang/blaze3d/textures/GpuTexture;Lorg/joml/Vector4fc;Lcom/mojang/blaze3d/textures/GpuTexture;D)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void actualportals$confineClearToOpening(GpuTexture color, Vector4fc colorClear,
            GpuTexture depth, double depthClear, CallbackInfo ci) {
        // Pack the clear colour as ARGB.
        int argb = (Math.round(colorClear.w() * 255f) << 24)
                | (Math.round(colorClear.x() * 255f) << 16)
                | (Math.round(colorClear.y() * 255f) << 8)
                | Math.round(colorClear.z() * 255f);
        if (!StencilSupport.masking) {
            return;
        }
        if (StencilSupport.EXACT_BACKGROUND && color == ClientGpu.mainTarget().getColorTexture()) {
            boolean duplicate = StencilSupport.haveClearColor;
            StencilSupport.lastClearColor = argb;
            StencilSupport.haveClearColor = true;
            if (duplicate) {
                ci.cancel();
                return;
            }
        }
        int[] box = StencilSupport.maskBox;
        if (box == null || box[2] <= 0 || box[3] <= 0) {
            // No usable box: leave the clear as it is.
            return;
        }
        // Clear only inside the box (x, y, width, height).
        ((CommandEncoderBackend) (Object) this).clearColorAndDepthTextures(
                color, colorClear, depth, depthClear, box[0], box[1], box[2], box[3]);
        ci.cancel();
    }

}
