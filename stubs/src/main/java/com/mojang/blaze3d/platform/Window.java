// Stand-in for Minecraft 26.x com.mojang.blaze3d.platform.Window: a framebuffer size only, no GLFW window.
package com.mojang.blaze3d.platform;

/** The game window: just its framebuffer width and height. */
public class Window {
    private int width;
    private int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Resizes the (imaginary) framebuffer. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
