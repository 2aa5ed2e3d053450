// Stand-in for Minecraft 26.x InteractionHand.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
