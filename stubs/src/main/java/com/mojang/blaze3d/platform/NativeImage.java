// Stand-in for Minecraft 26.x NativeImage: a screenshot's size and the path it was asked to be saved to (no pixels).
package com.mojang.blaze3d.platform;

import java.nio.file.Path;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private Path savedTo;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Records the requested path; no file is written (there are no pixels). */
    public void writeToFile(Path path) throws java.io.IOException {
        this.savedTo = path;
    }

    /** The last path passed to writeToFile, or null. */
    public Path savedTo() {
        return savedTo;
    }

    @Override
    public void close() {
    }
}
