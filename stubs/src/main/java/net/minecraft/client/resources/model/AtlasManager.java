// Stand-in for Minecraft 26.x AtlasManager: holds no texture atlases (no rendering).
package net.minecraft.client.resources.model;

public class AtlasManager {
}
