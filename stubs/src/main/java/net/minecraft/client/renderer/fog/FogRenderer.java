// Stand-in for Minecraft 26.x FogRenderer: works out each frame's fog from its environment.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;

public class FogRenderer implements AutoCloseable {
    private final AtmosphericFogEnvironment atmospheric = new AtmosphericFogEnvironment();

    /** The fog for {@code camera} in {@code level} at {@code renderDistance} blocks. */
    public FogData setupFog(Camera camera, ClientLevel level, float renderDistance, DeltaTracker deltaTracker) {
        FogData data = new FogData();
        atmospheric.setupFog(data, camera, level, renderDistance, deltaTracker);
        return data;
    }

    /** Moves to the next frame's uniform slot. */
    public void endFrame() {
    }

    @Override
    public void close() {
    }
}
