// Stand-in for Minecraft 26.x EntityProcessor: a hook run on each loaded entity.
package net.minecraft.world.entity;

public interface EntityProcessor {
    EntityProcessor NOP = e -> e;

    Entity process(Entity entity);
}
