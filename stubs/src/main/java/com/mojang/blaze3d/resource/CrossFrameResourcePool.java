// Stand-in for Minecraft 26.x CrossFrameResourcePool: a pool that holds nothing (no GPU).
package com.mojang.blaze3d.resource;

/** Pool of render resources kept across frames; the stand-in only remembers its size. */
public class CrossFrameResourcePool implements AutoCloseable {
    private final int framesToKeep;
    private boolean closed;

    public CrossFrameResourcePool(int framesToKeep) {
        this.framesToKeep = framesToKeep;
    }

    public int framesToKeep() {
        return framesToKeep;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
