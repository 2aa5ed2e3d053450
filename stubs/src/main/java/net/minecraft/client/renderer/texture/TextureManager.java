// Stand-in for Minecraft 26.x TextureManager: holds no textures (no rendering).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
