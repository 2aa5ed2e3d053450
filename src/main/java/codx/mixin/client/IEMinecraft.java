package codx.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Swaps Minecraft.levelRenderer so a full level-render call targets our spike renderer. */
@Mixin(Minecraft.class)
public interface IEMinecraft {
    @Mutable
    @Accessor("levelRenderer")
    void ap$setLevelRenderer(LevelRenderer lr);
}
