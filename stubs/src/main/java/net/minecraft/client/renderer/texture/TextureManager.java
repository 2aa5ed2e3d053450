// Stand-in for Minecraft 26.x TextureManager: holds no textures (no rendering).
package net.minecraft.client.renderer.texture;

/** Loaded textures; the stand-in has none. */
public class TextureManager {
}
