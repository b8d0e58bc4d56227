// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.util.function.Supplier;

/** Three buffers used in turn, so the one being written is not one a frame in flight still reads. */
public class MappableRingBuffer implements AutoCloseable {
    private final GpuBuffer[] buffers = new GpuBuffer[3];
    private int current;

    public MappableRingBuffer(Supplier<String> label, int usage, int size) {
        for (int i = 0; i < buffers.length; i++) {
            int index = i;
            buffers[i] = new GpuBuffer(() -> label.get() + " #" + index, usage, size);
        }
    }

    public GpuBuffer currentBuffer() {
        return buffers[current];
    }

    public void rotate() {
        current = (current + 1) % buffers.length;
    }

    @Override
    public void close() {
        for (GpuBuffer buffer : buffers) {
            buffer.close();
        }
    }
}
