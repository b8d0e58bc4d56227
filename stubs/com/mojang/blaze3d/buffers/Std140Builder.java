// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

/** Writes std140 values into a buffer; plain floats are 4-byte aligned. */
public final class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    public Std140Builder putFloat(float value) {
        buffer.putFloat(value);
        return this;
    }
}
