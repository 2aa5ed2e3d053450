#version 330

// Portal composite / stencil-stamp / background shader (vertex stage).
// Mode is ColorModulator.w; see portal_composite.fsh.

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

layout(std140) uniform Projection {
    mat4 ProjMat;
};

in vec3 Position;
in vec2 UV0;
in vec4 Color;

out vec4 vertexColor;

void main() {
    int mode = int(round(ColorModulator.w));
    if (mode == 3 || mode == 5) {
        // Opening-mask modes: Position is already a full-screen NDC quad
        // (ModelViewMat holds the inverse view-projection, not a model-view).
        gl_Position = vec4(Position.xy, 0.0, 1.0);
    } else {
        // Quad modes: Position projected through the caller's transforms.
        gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    }
    vertexColor = Color;
}
