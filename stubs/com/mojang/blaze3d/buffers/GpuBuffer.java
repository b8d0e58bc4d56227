// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Supplier;

/** A buffer without a GPU: its bytes live in a heap buffer so mapped writes go somewhere. */
public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(Supplier<String> label, int usage, int size) {
        this.label = label.get();
        this.usage = usage;
        this.data = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        if (closed) {
            throw new IllegalStateException("Buffer already closed: " + label);
        }
        return new GpuBufferSlice.MappedView(data.clear());
    }

    /** The stand-in's view of the contents: the buffer read as native-order floats (at most 16). */
    public float[] floats() {
        float[] values = new float[Math.min(16, data.capacity() / Float.BYTES)];
        for (int i = 0; i < values.length; i++) {
            values[i] = data.getFloat(i * Float.BYTES);
        }
        return values;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + label + ", usage=" + usage + ", size=" + data.capacity() + "]";
    }
}
