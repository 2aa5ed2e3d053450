// Stand-in for Minecraft 26.x BindGroupLayout: a named group of shader bindings (no GPU).
package com.mojang.blaze3d.pipeline;

public record BindGroupLayout(String name) {
}
