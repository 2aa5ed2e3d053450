// Stand-in for Minecraft 26.x EntitySpawnReason.
package net.minecraft.world.entity;

public enum EntitySpawnReason { LOAD }
