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
