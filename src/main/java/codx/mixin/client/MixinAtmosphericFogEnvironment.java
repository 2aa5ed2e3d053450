package codx.mixin.client;

import codx.client.PortalSpike;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Keeps the rain fog multiplier of the spike pass apart from the main view's:
 * while PortalSpike.rendering is set, setupFog runs on a separately stored
 * value and the main view's value is restored afterwards.
 */
@Mixin(AtmosphericFogEnvironment.class)
public abstract class MixinAtmosphericFogEnvironment {

    @Shadow
    private float rainFogMultiplier;
    /**
     * Static, so all instances share one spike value, carried over from one spike pass to the
     * next.
     */
    private static float actualportals$bubbleRainFog;

    @WrapMethod(method = "setupFog")
    private void actualportals$isolateRainFogState(FogData fogData, Camera camera, ClientLevel level,
            float renderDistance, DeltaTracker deltaTracker, Operation<Void> original) {
        // Non-spike passes: vanilla path, only guarded against non-finite values.
        if (!PortalSpike.rendering) {
            original.call(fogData, camera, level, renderDistance, deltaTracker);
            rainFogMultiplier = actualportals$finite(rainFogMultiplier);
            return;
        }
        // Swap in the spike's value for the call, keep the result, restore the main one.
        float mainRainFog = rainFogMultiplier;
        // Each spike pass resumes from the value the previous spike pass left, and never from the
        // main view's.
        rainFogMultiplier = actualportals$bubbleRainFog;
        try {
            original.call(fogData, camera, level, renderDistance, deltaTracker);
        } finally {
            actualportals$bubbleRainFog = actualportals$finite(rainFogMultiplier);
            rainFogMultiplier = mainRainFog;
        }
    }

    /**
     * NaN and both infinities become 0; finite values pass through unchanged.
     */
    private static float actualportals$finite(float v) {
        return Float.isFinite(v) ? v : 0.0F;
    }
}
