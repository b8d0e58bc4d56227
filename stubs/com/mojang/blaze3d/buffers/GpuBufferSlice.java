// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public final class GpuBufferSlice {
    private GpuBufferSlice() {
    }

    public static final class MappedView implements AutoCloseable {
        private final ByteBuffer data;

        MappedView(ByteBuffer data) {
            this.data = data;
        }

        public ByteBuffer data() {
            return data;
        }

        @Override
        public void close() {
        }
    }
}
