#version 330

// Dual Kawase downsample: the target is half the size of InSampler.
uniform sampler2D InSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 o = 1.0 / vec2(textureSize(InSampler, 0));
    vec4 sum = texture(InSampler, texCoord) * 4.0;
    sum += texture(InSampler, texCoord + vec2(-o.x, -o.y));
    sum += texture(InSampler, texCoord + vec2( o.x, -o.y));
    sum += texture(InSampler, texCoord + vec2(-o.x,  o.y));
    sum += texture(InSampler, texCoord + vec2( o.x,  o.y));
    fragColor = sum / 8.0;
}
