// Stand-in for Minecraft 26.x FogData: fog of one frame (nothing is kept).
package net.minecraft.client.renderer.fog;

public class FogData {
}
