// Stand-in for Minecraft 26.x DataFixTypes: the stand-in runs no data fixers.
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL }
