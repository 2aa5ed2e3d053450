package codx.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accessors for private Entity state: the {@code level} field behind {@code Entity.level()} and the removal reason. */
@Mixin(Entity.class)
public interface IEEntity {
    @Mutable @Accessor("level")
    void ap$setLevel(Level level);

    @Accessor("removalReason") void ap$setRemovalReason(Entity.RemovalReason r);
}
