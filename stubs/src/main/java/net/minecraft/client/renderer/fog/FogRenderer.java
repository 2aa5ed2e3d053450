// Stand-in for Minecraft 26.x FogRenderer: works out each frame's fog and rotates its (pretend) uniform buffer.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;

/** Computes the frame's fog from its environments; keeps the last result. */
public class FogRenderer implements AutoCloseable {
    private final AtmosphericFogEnvironment atmospheric = new AtmosphericFogEnvironment();
    private FogData last = new FogData();
    private int frames;
    private boolean closed;

    /** The fog for {@code camera} in {@code level} at {@code renderDistance} blocks. */
    public FogData setupFog(Camera camera, ClientLevel level, float renderDistance, DeltaTracker deltaTracker) {
        FogData data = new FogData();
        atmospheric.setupFog(data, camera, level, renderDistance, deltaTracker);
        last = data;
        return data;
    }

    public FogData lastFog() {
        return last;
    }

    /** Moves to the next frame's uniform slot. */
    public void endFrame() {
        frames++;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
