// Stand-in for Minecraft 26.x GlobalSettingsUniform: the frame-wide shader settings, not kept.
package net.minecraft.client.renderer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.world.phys.Vec3;

public class GlobalSettingsUniform {
    public void update(int width, int height, double glintStrength, long gameTime, DeltaTracker deltaTracker,
            int menuBlurRadius, Vec3 cameraPos, boolean useRgss) {
    }
}
