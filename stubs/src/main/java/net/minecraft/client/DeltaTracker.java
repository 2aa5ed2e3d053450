// Stand-in for Minecraft 26.x net.minecraft.client.DeltaTracker: the frame's partial tick.
package net.minecraft.client;

public interface DeltaTracker {
    /** Always a whole tick: partial 1.0. */
    DeltaTracker ONE = runsNormally -> 1.0F;

    /** Fraction of the way from the last tick to the next one. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
