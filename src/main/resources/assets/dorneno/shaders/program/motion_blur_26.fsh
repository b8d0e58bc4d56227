#version 330

// Blur along the camera motion vector (MotionBlurSystem26: std140 x, y, strength, padding; UV units).
layout(std140) uniform MotionBlurConfig {
    vec2 Motion;
    float Strength;
    float MotionPadding;
};

uniform sampler2D DiffuseSampler;

in vec2 texCoord;
out vec4 fragColor;

const int SAMPLES = 12;

void main() {
    vec2 offset = Motion * Strength;
    vec4 sum = vec4(0.0);
    for (int i = 0; i < SAMPLES; i++) {
        float t = float(i) / float(SAMPLES - 1) - 0.5;
        sum += texture(DiffuseSampler, texCoord + offset * t);
    }
    vec4 color = sum / float(SAMPLES);
    fragColor = vec4(color.rgb, texture(DiffuseSampler, texCoord).a);
}
