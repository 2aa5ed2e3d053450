#version 330

// Portal composite / stencil-stamp / background shader (fragment stage).
// ColorModulator.w selects the mode:
//   0  destination colour (Sampler0) at this screen position
//   1  as 0, hidden where the captured scene depth (Sampler1) is nearer
//   3  opening mask: destination colour only where the view ray hits the opening rectangle
//   4  vertex colour (background fill)
//   5  as 3 but no colour of its own (stencil stamp); with TextureMat[3].z == 1 also
//      hidden where the captured scene depth (Sampler1) is nearer than the opening
// Modes 3/5: ModelViewMat = inverse scene view-projection (camera-relative, camera at origin),
//   ColorModulator.xyz = plane normal, TextureMat columns = centre, right, up,
//   (halfW, halfH, depthFlag, 1).
// ModelOffset.xy = screen size in pixels.

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    int mode = int(round(ColorModulator.w));
    vec2 screenUv = gl_FragCoord.xy / ModelOffset.xy;

    if (mode == 4) {
        fragColor = vertexColor;
        return;
    }

    if (mode == 3 || mode == 5) {
        // View ray from the camera through this pixel.
        vec4 farPoint = ModelViewMat * vec4(screenUv * 2.0 - 1.0, 1.0, 1.0);
        vec3 dir = farPoint.xyz / farPoint.w;

        // Intersection with the opening's plane.
        vec3 normal = ColorModulator.xyz;
        vec3 centre = TextureMat[0].xyz;
        float denom = dot(dir, normal);
        if (abs(denom) < 1e-6) discard;
        float t = dot(centre, normal) / denom;
        if (t <= 0.0) discard;                       // behind the camera
        vec3 hit = dir * t;

        // Inside the opening rectangle?
        vec3 local = hit - centre;
        if (abs(dot(local, TextureMat[1].xyz)) > TextureMat[3].x) discard;
        if (abs(dot(local, TextureMat[2].xyz)) > TextureMat[3].y) discard;

        if (mode == 5) {
            // Hidden behind scene geometry nearer than the opening.
            if (TextureMat[3].z > 0.5) {
                vec4 clip = inverse(ModelViewMat) * vec4(hit, 1.0);
                float hitDepth = clip.z / clip.w * 0.5 + 0.5;
                if (texture(Sampler1, screenUv).r < hitDepth) discard;
            }
            fragColor = vec4(0.0);                   // colour writes are off for this pass
            return;
        }
        fragColor = texture(Sampler0, screenUv);
        return;
    }

    // Modes 0 and 1.
    if (mode == 1 && texture(Sampler1, screenUv).r < gl_FragCoord.z) discard;
    fragColor = texture(Sampler0, screenUv);
}
