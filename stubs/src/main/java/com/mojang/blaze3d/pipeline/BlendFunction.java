// Stand-in for Minecraft 26.x BlendFunction: a blend mode by name (no GPU).
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String name) {
    /** Ordinary alpha blending. */
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
}
