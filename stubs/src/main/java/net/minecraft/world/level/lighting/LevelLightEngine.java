// Stand-in for Minecraft 26.x LevelLightEngine: no light propagation; full sky light, no block light.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.LightLayer;

public class LevelLightEngine {
    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return layer == LightLayer.SKY ? pos -> 15 : pos -> 0;
    }
}
