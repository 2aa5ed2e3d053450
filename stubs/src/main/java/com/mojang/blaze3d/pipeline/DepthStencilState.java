// Stand-in for Minecraft 26.x DepthStencilState: depth test and depth write of a pipeline (no GPU).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
