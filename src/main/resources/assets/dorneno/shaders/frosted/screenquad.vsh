#version 330

// Full-screen triangle without a vertex buffer: vertices 0, 1, 2 become (0,0), (2,0), (0,2) in UV space.
out vec2 texCoord;

void main() {
    vec2 uv = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    texCoord = uv;
    gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);
}
