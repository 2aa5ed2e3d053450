// Stand-in for Minecraft 26.x net.minecraft.core.Registry: only a type marker for registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
