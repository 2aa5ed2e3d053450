// Stand-in for Minecraft 26.x LightLayer.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
