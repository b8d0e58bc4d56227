#version 330

// Colour grade (ColorGradeSystem26 / ColorGrade.params: std140, 5 floats + 3 padding).
// Saturation and Contrast are factors (1 = unchanged), Brightness an offset (+-0.4),
// Warmth -1..1 (red up / blue down), Vignette the corner darkening 0..0.7.
layout(std140) uniform ColorGradeConfig {
    float Saturation;
    float Brightness;
    float Contrast;
    float Warmth;
    float Vignette;
    float GradePadding0;
    float GradePadding1;
    float GradePadding2;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 src = texture(DiffuseSampler, texCoord);
    vec3 color = src.rgb;

    float luma = dot(color, vec3(0.2126, 0.7152, 0.0722));
    color = mix(vec3(luma), color, Saturation);
    color += Brightness;
    color = (color - 0.5) * Contrast + 0.5;
    color += vec3(0.1, 0.0, -0.1) * Warmth;

    vec2 centered = texCoord - 0.5;
    float falloff = smoothstep(0.2, 0.75, length(centered) * 1.41421356);
    color *= 1.0 - Vignette * falloff;

    fragColor = vec4(clamp(color, 0.0, 1.0), src.a);
}
