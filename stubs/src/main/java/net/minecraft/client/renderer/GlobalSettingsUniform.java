// Stand-in for Minecraft 26.x GlobalSettingsUniform: the frame-wide shader settings, kept as plain values.
package net.minecraft.client.renderer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.world.phys.Vec3;

/** Frame-wide settings (screen size, time, camera position); the last update is kept. */
public class GlobalSettingsUniform {
    public int width;
    public int height;
    public double glintStrength;
    public long gameTime;
    public int menuBlurRadius;
    public Vec3 cameraPos = Vec3.ZERO;
    public boolean useRgss;
    /** Number of updates so far. */
    public int updates;

    public void update(int width, int height, double glintStrength, long gameTime, DeltaTracker deltaTracker,
            int menuBlurRadius, Vec3 cameraPos, boolean useRgss) {
        this.width = width;
        this.height = height;
        this.glintStrength = glintStrength;
        this.gameTime = gameTime;
        this.menuBlurRadius = menuBlurRadius;
        this.cameraPos = cameraPos;
        this.useRgss = useRgss;
        this.updates++;
    }
}
