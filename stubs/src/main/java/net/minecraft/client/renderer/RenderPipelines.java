// Stand-in for Minecraft 26.x RenderPipelines: the built-in pipelines the mod uses as templates.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.PolygonMode;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Defines only GUI_TEXTURED, unlike Minecraft, whose RenderPipelines holds the full set of
 * built-in pipelines.
 */
public final class RenderPipelines {
    /** Textured, coloured GUI quads with alpha blending. */
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder()
            .withLocation("pipeline/gui_textured")
            .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/position_tex_color"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withPolygonMode(PolygonMode.FILL)
            .withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.TRANSLUCENT),
                    ColorTargetState.DEFAULT.format(), ColorTargetState.DEFAULT.writeMask()))
            .withBindGroupLayout(BindGroupLayouts.MATRICES)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .build();

    private RenderPipelines() {
    }
}
