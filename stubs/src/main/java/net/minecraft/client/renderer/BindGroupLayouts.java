// Stand-in for Minecraft 26.x BindGroupLayouts: the shared bind group layouts the mod names.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BindGroupLayout;

public final class BindGroupLayouts {
    public static final BindGroupLayout MATRICES = new BindGroupLayout("Matrices");
    public static final BindGroupLayout SAMPLER0 = new BindGroupLayout("Sampler0");
    public static final BindGroupLayout SAMPLER1 = new BindGroupLayout("Sampler1");

    private BindGroupLayouts() {
    }
}
