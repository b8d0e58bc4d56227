/*
 * Applies a user-controlled color grade to the main render target each frame. applyFrame checks
 * that a level, grade parameters and a usable main target exist, then lazily builds the pipeline
 * and a 32-byte uniform buffer and writes the parameters into it. It copies the current frame into
 * an offscreen target and draws a fullscreen quad that samples that copy back into the main
 * target. Static fields keep these resources across frames until reset releases them, and the
 * drawing must run on the render thread.
 */
package dorneno.ddrx.client.render.visual;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.render.FullscreenQuad;
import dorneno.ddrx.client.render.GpuCompat;
import dorneno.ddrx.client.render.SceneCopy;
import dorneno.ddrx.client.render.DorneNoPipelinePrecompile;

/**
 * User-controlled color grade driven by {@link ColorGrade}.
 */
final class ColorGradeSystem {

    private static final int UBO_USAGE = 130;

    private static RenderPipeline pipeline;
    private static GpuBuffer ubo;
    private static TextureTarget scene;
    /**
     * Set only after the first pass is drawn; until then it also enables the periodic "params
     * ready" log.
     */
    private static boolean logged;

    private ColorGradeSystem() {}

    static void applyFrame() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.gameRenderer == null) {
            return;
        }

        float[] p = ColorGrade.params();
        if (p == null) {
            return;
        }

        // Before the first draw, this logs on every frame rendered while game time is a multiple
        // of 100 ticks, such as ticks 0, 100 and 200.
        if (!logged && (mc.level.getGameTime() % 100L == 0L)) {
            DorneNo.LOGGER.info("[DorneNo] Visual settings: params ready");
        }

        RenderTarget main = mc.getMainRenderTarget();
        // A zero-sized target or one without a color texture has nothing to copy or bind, so the
        // frame is left ungraded.
        if (main == null || main.width <= 0 || main.height <= 0
                || main.getColorTexture() == null || main.getColorTextureView() == null) {
            return;
        }

        RenderSystem.assertOnRenderThread();
        ensureResources();

        // Writes std140 data: five grade floats plus three zero floats, giving 8 × 4 = 32 bytes,
        // which matches the buffer size created in ensureResources.
        try (GpuBuffer.MappedView map = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(ubo, false, true)) {
            Std140Builder.intoBuffer(map.data())
                    .putFloat(p[0]).putFloat(p[1]).putFloat(p[2]).putFloat(p[3]).putFloat(p[4])
                    .putFloat(0f).putFloat(0f).putFloat(0f);
        }

        // The copy target follows the main target's size, so a window change such as 1920x1080 to
        // 1280x720 resizes it and the copy region stays in bounds.
        if (scene == null) {
            scene = new TextureTarget("dorneno_color_grade_scene", main.width, main.height, false);
        } else if (scene.width != main.width || scene.height != main.height) {
            scene.resize(main.width, main.height);
        }

        // Fall back to a shader copy when the direct texture copy fails.
        try {
            // The pass below renders into the main color texture, so it must sample a separate
            // copy of the frame rather than that texture itself.
            RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
                    main.getColorTexture(), scene.getColorTexture(),
                    0, 0, 0, 0, 0, main.width, main.height);
        } catch (Exception e) {
            SceneCopy.copy(main.getColorTextureView(), scene.getColorTextureView());
        }
        GpuTextureView sceneView = scene.getColorTextureView();

        GpuBuffer quadVB = FullscreenQuad.get();
        RenderSystem.AutoStorageIndexBuffer indices = FullscreenQuad.indexBuffer();

        // No clear color or clear depth is given, so the existing contents stay and only the quad
        // overwrites them.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "dorneno color grade",
                main.getColorTextureView(), OptionalInt.empty(),
                main.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("ColorGradeConfig", ubo);
            GpuCompat.bind(pass, "DiffuseSampler", sceneView, FilterMode.LINEAR);
            pass.setVertexBuffer(0, quadVB);
            // Six indices draw the one quad as two triangles, because the pipeline uses QUADS
            // mode.
            pass.setIndexBuffer(indices.getBuffer(6), indices.type());
            pass.drawIndexed(0, 0, 6, 1);
        }

        if (!logged) {
            logged = true;
            DorneNo.LOGGER.info("[DorneNo] Visual settings pass active ({}x{})", main.width, main.height);
        }
    }

    /**
     * Drops the pipeline and frees the buffer and scene target; the next applyFrame recreates all
     * three.
     */
    static void reset() {
        pipeline = null;
        if (ubo != null && !ubo.isClosed()) {
            ubo.close();
        }
        ubo = null;
        if (scene != null) {
            scene.destroyBuffers();
            scene = null;
        }
    }

    /**
     * Builds each resource only when it is absent, and also recreates the buffer if it was closed
     * elsewhere.
     */
    private static void ensureResources() {
        if (pipeline == null) {
            pipeline = RenderPipeline.builder()
                    .withLocation(DorneNo.id("pipeline/color_grade"))
                    .withVertexShader(DorneNo.id("core/blit_fullscreen"))
                    .withFragmentShader(DorneNo.id("program/color_grade"))
                    .withUniform("ColorGradeConfig", UniformType.UNIFORM_BUFFER)
                    .withSampler("DiffuseSampler")
                    .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withoutBlend()
                    .withColorWrite(true, true)
                    .withVertexFormat(DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS)
                    .build();
            DorneNoPipelinePrecompile.precompile(pipeline);
        }
        if (ubo == null || ubo.isClosed()) {
            ubo = RenderSystem.getDevice().createBuffer(
                    () -> "dorneno ColorGradeConfig", UBO_USAGE, 32L);
        }
    }
}
