package codx.mixin;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

/** Empty marker mixin interface on Level. */
@Mixin(Level.class)
public interface IELevel {
}
