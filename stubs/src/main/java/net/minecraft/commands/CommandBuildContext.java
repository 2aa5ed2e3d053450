// Stand-in for Minecraft 26.x CommandBuildContext: registry lookups for command arguments (none here).
package net.minecraft.commands;

public interface CommandBuildContext {
    CommandBuildContext EMPTY = new CommandBuildContext() {};
}
