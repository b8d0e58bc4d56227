// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;

/** Runs each submitted geometry callback at once into a buffer that counts vertices and keeps colours (no GPU). */
public class SubmitNodeCollector {
    private final List<Submit> submits = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        BufferBuilder buffer = new BufferBuilder();
        // Vanilla queues the renderer and calls it later during the draw, not at submit time.
        renderer.render(poseStack.last(), buffer);
        submits.add(new Submit(renderType, buffer));
    }

    /** The custom geometry submitted so far, in order: each one's render type and the buffer it filled. */
    public List<Submit> submits() {
        return submits;
    }

    public record Submit(RenderType renderType, BufferBuilder buffer) {
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
