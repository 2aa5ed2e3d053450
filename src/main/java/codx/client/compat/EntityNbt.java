package codx.client.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityProcessor;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueOutput;

/** Entity<->NBT bridge; failures yield null instead of throwing. */
public final class EntityNbt {
    private EntityNbt() {}

    /** Serialize an entity to a tag, or null on failure. */
    public static CompoundTag save(Entity e) {
        try {
            TagValueOutput out = TagValueOutput.createWithContext(
                ProblemReporter.DISCARDING, e.level().registryAccess());
            return e.save(out) ? out.buildResult() : null;
        } catch (Throwable t) { return null; }
    }

    /** Reconstruct (recursively, with passengers) an entity from a tag into a level. */
    public static Entity load(CompoundTag tag, Level into) {
        try {
            return EntityType.loadEntityRecursive(tag, into,
                new EntitySpawnRequest(EntitySpawnReason.LOAD, false), EntityProcessor.NOP);
        } catch (Throwable t) { return null; }
    }
}
