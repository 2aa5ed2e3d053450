// Stand-in for Minecraft 26.x com.mojang.blaze3d.platform.CompareOp: depth test comparisons by name (no GPU).
package com.mojang.blaze3d.platform;

public enum CompareOp {
    ALWAYS_PASS,
    LESS_THAN_OR_EQUAL
}
