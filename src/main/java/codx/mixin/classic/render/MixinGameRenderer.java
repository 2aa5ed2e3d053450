/*
 * Wires PortalSpike into class_757 through Mixin injections. The head of method_3192 manages the
 * doorway. Within method_3188, the head runs a portal render pass. The wrapped method_22710 call
 * captures matrices before it and captures depth, scissor-renders portals and drains labels after
 * it. The tail of method_3188 composites and drains labels again, so each step follows the wrapped
 * world pass of the same call.
 */
package codx.mixin.classic.render;

import codx.client.PortalSpike;
import codx.client.compat.SceneMatrices;
import codx.client.render.RenderBackend;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public class MixinGameRenderer {
	/**
	 * HEAD injection runs before any of method_3192's own code, passing along only its delta
	 * argument.
	 */
	@Inject(method = "method_3192(Lnet/minecraft/class_9779;Z)V", at = @At("HEAD"))
	private void actualportals$manageDoorway(class_9779 delta, boolean renderLevel, CallbackInfo ci) {
		PortalSpike.manageDoorway(delta);
	}

	@Inject(method = "method_3188(Lnet/minecraft/class_9779;)V", at = @At("HEAD"))
	private void actualportals$portalRenderPass(class_9779 delta, CallbackInfo ci) {
		PortalSpike.renderPass(delta);
	}

	/**
	 * Captures the scene depth right after the main world pass, if render hooks are installed.
	 */
	@Unique
	private static void actualportals$captureSceneDepth() {
		// Hooks may be unset, and skipping the call then avoids a NullPointerException.
		if (RenderBackend.hooks != null) RenderBackend.hooks.captureSceneDepth();
	}

	/**
	 * Wraps the world-render call to capture this frame's projection and frustum matrices before the world pass,
	 * then captures scene depth and renders every portal's scissored scene before the composite pass.
	 */
	@WrapOperation(
		method = "method_3188(Lnet/minecraft/class_9779;)V",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_761;method_22710(Lnet/minecraft/class_9922;Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lorg/joml/Vector4f;Z)V"
		)
	)
	private void actualportals$aroundWorldPass(
		class_761 levelRenderer,
		class_9922 framePool,
		class_9779 delta,
		boolean renderBlockOutline,
		class_4184 camera,
		Matrix4f frustumMatrix,
		Matrix4f projectionMatrix,
		Matrix4f cullProjectionMatrix,
		GpuBufferSlice fogBuffer,
		Vector4f fogColor,
		boolean notFoggy,
		Operation<Void> original
	) {
		// Captured before the original call, so the stored matrices are the ones this pass
		// receives.
		SceneMatrices.capture(projectionMatrix, frustumMatrix);
		// Arguments are forwarded unchanged, so the wrapped call behaves as if unwrapped.
		original.call(levelRenderer, framePool, delta, renderBlockOutline, camera, frustumMatrix, projectionMatrix, cullProjectionMatrix, fogBuffer, fogColor, notFoggy);
		// Must follow original.call so the depth reflects the finished pass, and precede
		// runScissorRender.
		actualportals$captureSceneDepth();
		PortalSpike.runScissorRender();
		// This drain runs right after the world pass, while the tail injection drains again after
		// compositing.
		PortalSpike.drainCaptureLabelPostWorld(class_310.method_1551());
	}

	/**
	 * Runs after the wrapped call has returned, so the composite pass comes after the scissor
	 * render.
	 */
	@Inject(method = "method_3188(Lnet/minecraft/class_9779;)V", at = @At("TAIL"))
	private void actualportals$portalCompositePass(class_9779 delta, CallbackInfo ci) {
		PortalSpike.compositePass(delta);
		PortalSpike.drainCaptureLabel(class_310.method_1551());
	}
}
