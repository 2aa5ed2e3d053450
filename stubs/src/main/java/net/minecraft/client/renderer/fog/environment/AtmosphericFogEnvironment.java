// Stand-in for Minecraft 26.x AtmosphericFogEnvironment: open-air fog, with a smoothed rain factor.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;

public class AtmosphericFogEnvironment {
    private float rainFogMultiplier;

    /**
     * Leaves fogData untouched, unlike Minecraft, which sets fog distances here.
     */
    public void setupFog(FogData fogData, Camera camera, ClientLevel level, float renderDistance,
            DeltaTracker deltaTracker) {
        rainFogMultiplier -= rainFogMultiplier * 0.1F * deltaTracker.getGameTimeDeltaPartialTick(true);
    }
}
