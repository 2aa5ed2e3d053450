// Stand-in for Minecraft 26.x com.mojang.blaze3d.platform.Window: a framebuffer size only, no GLFW window.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;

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
}
