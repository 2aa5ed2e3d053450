// Stand-in for Minecraft 26.x ShaderManager: compiles no shaders (no GPU).
package net.minecraft.client.renderer;

public class ShaderManager {
}
