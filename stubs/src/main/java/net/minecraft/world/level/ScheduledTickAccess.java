// Stand-in for Minecraft 26.x ScheduledTickAccess: the stand-in schedules no block ticks.
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}
