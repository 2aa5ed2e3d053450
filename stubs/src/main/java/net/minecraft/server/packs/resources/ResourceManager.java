// Stand-in for Minecraft 26.x ResourceManager: the stand-in loads no resource packs.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
    ResourceManager EMPTY = new ResourceManager() {};
}
