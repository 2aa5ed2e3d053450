// Stand-in for Minecraft 26.x BlockColors: block tint table, empty here (no rendering).
package net.minecraft.client.color.block;

public class BlockColors {
}
