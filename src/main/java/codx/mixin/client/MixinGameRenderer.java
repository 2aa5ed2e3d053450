package codx.mixin.client;

import codx.client.PortalSpike;
import codx.client.render.RenderBackend;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The frame hooks of the see-through portal: the doorway check at the start of a frame, the
 * destination render before the level render, the scene-depth capture and scissor render after
 * the world pass, and the composite at the end of the level render.
 */
@Mixin(GameRenderer.class)
public class MixinGameRenderer {

    @Inject(method = "render(Lnet/minecraft/client/DeltaTracker;Z)V", at = @At("HEAD"))
    private void actualportals$manageDoorway(DeltaTracker delta, boolean renderLevel, CallbackInfo ci) {
        PortalSpike.manageDoorway(delta);
    }

    @Inject(method = "renderLevel(Lnet/minecraft/client/DeltaTracker;)V", at = @At("HEAD"))
    private void actualportals$portalRenderPass(DeltaTracker delta, CallbackInfo ci) {
        PortalSpike.renderPass(delta);
    }

    /** Captures the scene depth right after the main world pass, if render hooks are installed. */
    @Unique
    private static void actualportals$captureSceneDepth() {
        if (RenderBackend.hooks != null) RenderBackend.hooks.captureSceneDepth();
    }

    /** Runs the world pass, then captures the scene depth, renders the scissored destination and takes a pending world capture. */
    @WrapOperation(
            method = "renderLevel(Lnet/minecraft/client/DeltaTracker;)V",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/renderer/LevelRenderer;render(Lnet/minecraft/client/DeltaTracker;Lnet/minecraft/client/renderer/state/level/CameraRenderState;Lorg/joml/Matrix4fc;)V")
    )
    private void actualportals$aroundWorldPass(LevelRenderer levelRenderer, DeltaTracker delta,
            CameraRenderState cameraState, Matrix4fc projection, Operation<Void> original) {
        original.call(levelRenderer, delta, cameraState, projection);
        actualportals$captureSceneDepth();
        PortalSpike.runScissorRender();
        PortalSpike.drainCaptureLabelPostWorld(Minecraft.getInstance());
    }

    @Inject(method = "renderLevel(Lnet/minecraft/client/DeltaTracker;)V", at = @At("TAIL"))
    private void actualportals$portalCompositePass(DeltaTracker delta, CallbackInfo ci) {
        PortalSpike.compositePass(delta);
        PortalSpike.drainCaptureLabel(Minecraft.getInstance());
    }
}
