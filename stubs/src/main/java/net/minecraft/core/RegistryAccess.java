// Stand-in for Minecraft 26.x net.minecraft.core.RegistryAccess: the stand-in has no data-driven registries.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
