// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashSet;
import java.util.Set;

/** Takes vertices, counts them and keeps their distinct colours: there is no GPU to upload them to. */
public class BufferBuilder implements VertexConsumer {
    private int vertices;
    private final Set<Integer> colors = new LinkedHashSet<>();

    public int vertexCount() {
        return vertices;
    }

    /** The distinct ARGB colours the vertices set, in the order first set. */
    public Set<Integer> colors() {
        return colors;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        colors.add(argb);
        return this;
    }

    /**
     * UV, normal and line width are dropped; the game writes them.
     */
    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }
}
