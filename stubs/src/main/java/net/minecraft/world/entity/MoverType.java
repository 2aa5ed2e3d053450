// Stand-in for Minecraft 26.x MoverType: who asked an entity to move.
package net.minecraft.world.entity;

public enum MoverType { SELF }
