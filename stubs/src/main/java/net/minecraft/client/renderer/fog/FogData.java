// Stand-in for Minecraft 26.x FogData: fog distances and colour of one frame.
package net.minecraft.client.renderer.fog;

/** Fog distances (blocks) and colour (ARGB). */
public class FogData {
    public float environmentalStart;
    public float environmentalEnd;
    public float renderDistanceStart;
    public float renderDistanceEnd;
    public int color = 0xFFC0D8FF;
}
