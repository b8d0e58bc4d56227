#version 330

// Dual Kawase upsample: the target is twice the size of InSampler.
uniform sampler2D InSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 o = 0.5 / vec2(textureSize(InSampler, 0));
    vec4 sum = texture(InSampler, texCoord + vec2(-2.0 * o.x, 0.0));
    sum += texture(InSampler, texCoord + vec2( 2.0 * o.x, 0.0));
    sum += texture(InSampler, texCoord + vec2(0.0, -2.0 * o.y));
    sum += texture(InSampler, texCoord + vec2(0.0,  2.0 * o.y));
    sum += texture(InSampler, texCoord + vec2(-o.x, -o.y)) * 2.0;
    sum += texture(InSampler, texCoord + vec2( o.x, -o.y)) * 2.0;
    sum += texture(InSampler, texCoord + vec2(-o.x,  o.y)) * 2.0;
    sum += texture(InSampler, texCoord + vec2( o.x,  o.y)) * 2.0;
    fragColor = sum / 12.0;
}
