#version 330

#moj_import <minecraft:globals.glsl>

// Frosted panel over the blurred backdrop (level 0 of the blur chain, bound as Sampler0).
// Vertex colour = packed panel params (FrostedGpu26): alpha = opacity, red = saturation (128 = unchanged),
// green = brightness with the top sheen already blended in (128 = unchanged), blue = frost (flattening toward grey).
// UV runs from (0,0) at a rounded corner's outer point to (1,1) at its inner point; elsewhere it is (1,1).
uniform sampler2D Sampler0;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float d = length(vec2(1.0) - texCoord0);
    float mask = clamp((1.0 - d) / max(fwidth(d), 1.0e-4) + 0.5, 0.0, 1.0);

    vec3 color = texture(Sampler0, gl_FragCoord.xy / ScreenSize).rgb;
    float luma = dot(color, vec3(0.2126, 0.7152, 0.0722));
    color = mix(vec3(luma), color, vertexColor.r * 255.0 / 128.0);
    color *= vertexColor.g * 255.0 / 128.0;
    color = mix(color, vec3(0.5), vertexColor.b);

    float alpha = vertexColor.a * mask;
    if (alpha <= 0.0) {
        discard;
    }
    fragColor = vec4(clamp(color, 0.0, 1.0), alpha);
}
