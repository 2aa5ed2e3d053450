// Stand-in for Minecraft 26.x LayerLightEventListener: light of one layer.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public interface LayerLightEventListener {
    int getLightValue(BlockPos pos);
}
