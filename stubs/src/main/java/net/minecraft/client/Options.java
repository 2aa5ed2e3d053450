// Stand-in for Minecraft 26.x net.minecraft.client.Options: the few client settings the mod reads.
package net.minecraft.client;

public class Options {
    /** Render distance in chunks. */
    public int renderDistance = 8;

    /** The render distance in effect (no server cap in the stand-in). */
    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
