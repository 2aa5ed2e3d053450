package codx.mixin.client;

import codx.client.DestinationWorld;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Light queries for {@link RenderSectionRegion}. When real lighting is off and the region belongs
 * to {@code DestinationWorld.FULLBRIGHT_LEVEL}, every query returns full light (15); otherwise the
 * region's own light engine answers.
 */
@Mixin(RenderSectionRegion.class)
public abstract class MixinRenderSectionRegion {

    @Shadow @Final private ClientLevel level;
    @Shadow @Final private LevelLightEngine lightEngine;

    /** True when real lighting is off and this region's level is the fullbright level. */
    private boolean ap$fullbright() {
        return !DestinationWorld.REAL_LIGHT && level == DestinationWorld.FULLBRIGHT_LEVEL
                && DestinationWorld.FULLBRIGHT_LEVEL != null;
    }

    /** Light of one layer at {@code pos}; 15 in fullbright mode. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (ap$fullbright()) {
            return 15;
        }
        return lightEngine.getLayerListener(layer).getLightValue(pos);
    }

    /** Max of block light and sky light reduced by {@code amount}; 15 in fullbright mode. */
    public int getRawBrightness(BlockPos pos, int amount) {
        if (ap$fullbright()) {
            return 15;
        }
        int sky = getBrightness(LightLayer.SKY, pos) - amount;
        int block = getBrightness(LightLayer.BLOCK, pos);
        return Math.max(block, sky);
    }
}
