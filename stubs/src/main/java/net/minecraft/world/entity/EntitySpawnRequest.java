// Stand-in for Minecraft 26.x EntitySpawnRequest: why and how an entity is made.
package net.minecraft.world.entity;

public record EntitySpawnRequest(EntitySpawnReason reason, boolean validate) {
}
