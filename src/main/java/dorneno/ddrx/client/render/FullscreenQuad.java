/*
 * Lazily builds and caches one GPU vertex buffer holding a unit quad, shared by the full-screen
 * passes. It holds four positions, (0,0), (1,0), (1,1) and (0,1) at z = 0. The matching indices
 * come from the renderer's sequential quad index buffer. reset closes the buffer, and the next get
 * rebuilds it.
 */
package dorneno.ddrx.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

/**
 * Shared fullscreen quad for post-processing passes.
 */
public final class FullscreenQuad {

    private static GpuBuffer buffer;

    private FullscreenQuad() {}

    public static GpuBuffer get() {
        if (buffer == null) {
            float[] vertices = {
                    0f, 0f, 0f,
                    1f, 0f, 0f,
                    1f, 1f, 0f,
                    0f, 1f, 0f
            };
            // Twelve floats of 4 bytes each need 48 bytes of native memory for staging the upload.
            ByteBuffer data = MemoryUtil.memAlloc(vertices.length * Float.BYTES);
            for (float v : vertices) {
                data.putFloat(v);
            }
            // Flipping sets position 0 and limit 48, so the whole array is what createBuffer
            // reads.
            data.flip();
            // usage flags: vertex buffer
            buffer = RenderSystem.getDevice().createBuffer(() -> "dorneno fullscreen quad", 32, data);
            MemoryUtil.memFree(data);
        }
        return buffer;
    }

    public static RenderSystem.AutoStorageIndexBuffer indexBuffer() {
        return RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
    }

    /**
     * Any reference obtained from get before this call points to a closed buffer afterwards, and
     * callers must fetch it again.
     */
    public static void reset() {
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
    }
}
