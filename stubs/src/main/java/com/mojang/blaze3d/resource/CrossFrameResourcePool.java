// Stand-in for Minecraft 26.x CrossFrameResourcePool: a pool that holds nothing (no GPU).
package com.mojang.blaze3d.resource;

public class CrossFrameResourcePool implements AutoCloseable {
    public CrossFrameResourcePool(int framesToKeep) {
    }

    @Override
    public void close() {
    }
}
