// Stand-in for Minecraft 26.x AtmosphericFogEnvironment: open-air fog, thickened by a smoothed rain factor.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;

/**
 * Fog of the open air: starts and ends with the render distance, pulled closer by a rain factor
 * that eases toward the level's rain (none in the stand-in) from frame to frame.
 */
public class AtmosphericFogEnvironment {
    private float rainFogMultiplier;

    public void setupFog(FogData fogData, Camera camera, ClientLevel level, float renderDistance,
            DeltaTracker deltaTracker) {
        float rain = 0.0F;
        rainFogMultiplier += (rain - rainFogMultiplier) * 0.1F * deltaTracker.getGameTimeDeltaPartialTick(true);
        float thinning = 1.0F - 0.5F * rainFogMultiplier;
        fogData.environmentalStart = renderDistance * 0.75F * thinning;
        fogData.environmentalEnd = renderDistance * thinning;
        fogData.renderDistanceStart = renderDistance - 16.0F;
        fogData.renderDistanceEnd = renderDistance;
    }

    /** The current smoothed rain factor. */
    public float rainFogMultiplier() {
        return rainFogMultiplier;
    }
}
