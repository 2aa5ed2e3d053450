// Stand-in for Minecraft 26.x ShaderManager: compiles no shaders (no GPU).
package net.minecraft.client.renderer;

/** Shader programs; the stand-in compiles none. */
public class ShaderManager {
}
