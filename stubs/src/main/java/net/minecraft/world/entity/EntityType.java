// Stand-in for Minecraft 26.x EntityType: an entity kind with its size and, for loadable kinds, a factory.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Entity> PLAYER = new EntityType<>("minecraft:player", 0.6f, 1.8f, 1.62f, null);
    public static final EntityType<Entity> PIG = new EntityType<>("minecraft:pig", 0.9f, 0.9f, 0.765f, Entity::new);

    private final String id;
    private final float width, height, eyeHeight;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String id, float width, float height, float eyeHeight, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.factory = factory;
        BY_ID.put(id, this);
    }

    public static EntityType<?> byId(String id) {
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }

    public String id() { return id; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public float eyeHeight() { return eyeHeight; }

    /** A new entity of this kind, or null (players). */
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    /** Makes an entity from its saved tag; null when the kind is not loadable. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, EntitySpawnRequest request, EntityProcessor processor) {
        EntityType<?> type = byId(tag.getStringOr("id", ""));
        Entity e = type == null ? null : type.create(level);
        if (e == null) return null;
        e.load(tag);
        return processor.process(e);
    }

    @Override
    public String toString() {
        return id;
    }
}
