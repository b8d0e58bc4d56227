/*
 * Runs fullscreen post passes with one of two position-only shaders. Each pass blits the main
 * framebuffer's colour into a private texture target that is created on demand and kept at the
 * main target's size. It binds that texture as DiffuseSampler and draws a quad back into the main
 * target. registerShaders fills the static shader fields, and a shader that fails to register
 * stays null. apply must run on the render thread, and reset frees the private target so the next
 * apply rebuilds it.
 */
package dorneno.ddrx.client.render.legacy;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.platform.ClientEvents;

/**
 * Post effects drawn as a single fullscreen shader quad that samples the world from
 * {@code DiffuseSampler}.
 *
 * <p>The live framebuffer's colour is blitted into a private texture and sampled back into the real
 * framebuffer:
 *
 * <pre>{@code
 *   blit(mainTarget -> scene)
 *   shader.sampler = scene.color
 *   main.bind(); draw(fullscreen quad)
 * }</pre>
 */
public final class WorldPostEffectsLegacy {

    private static ShaderInstance motionBlur;
    private static ShaderInstance colorGrade;
    /**
     * Holds only the latest failure: if both shaders fail, the colour-grade message replaces the
     * motion-blur one.
     */
    private static String loadFailure;

    private static TextureTarget scene;
    private static long passes;

    private WorldPostEffectsLegacy() {}

    public static void registerShaders(ClientEvents.ShaderRegistrar registrar) {
        // Cleared first so nothing from an earlier registration round survives a failed one.
        motionBlur = null;
        colorGrade = null;
        loadFailure = null;
        register(registrar, "motion_blur_legacy", s -> motionBlur = s);
        register(registrar, "color_grade_legacy", s -> colorGrade = s);
    }

    private static void register(
            ClientEvents.ShaderRegistrar registrar, String name, Consumer<ShaderInstance> sink) {
        // LinkageError is caught as well as Exception, so a missing class or method also just
        // leaves the shader null.
        try {
            registrar.register(name, DefaultVertexFormat.POSITION, sink);
        } catch (Exception | LinkageError e) {
            // Swallow it: the effect stays off.
            loadFailure = name + ": " + e.getMessage();
            DorneNo.LOGGER.warn("[DorneNo] Shader {} failed to load; the effect stays off", name, e);
            DiagnosticsLog.note("Shader " + name + " unavailable ("
                    + e.getClass().getSimpleName() + ")");
        }
    }

    public static ShaderInstance motionBlurShader() { return motionBlur; }

    public static ShaderInstance colorGradeShader() { return colorGrade; }

    public static String loadFailure() { return loadFailure; }

    /**
     * One full-screen post pass. {@code setup} runs after the sampler is bound and the main target is
     * active, so it can set whatever uniforms the particular shader needs.
     */
    public static void apply(ShaderInstance shader, java.util.function.Consumer<ShaderInstance> setup) {
        RenderSystem.assertOnRenderThread();
        com.mojang.blaze3d.pipeline.RenderTarget main =
                net.minecraft.client.Minecraft.getInstance().getMainRenderTarget();
        // A missing or zero-sized target would give an empty copy texture, so the pass is skipped.
        if (main == null || main.width <= 0 || main.height <= 0) return;

        // Sizing the scene before the blit keeps the two targets equal, which the NEAREST filter
        // in copyColor relies on.
        ensureScene(main.width, main.height);
        copyColor(main, scene);

        // With depth off the quad cannot be rejected by the world's depth, and with blend off its
        // output replaces the pixels instead of mixing with them.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        try {
            // copyColor leaves framebuffer 0 bound, so the main target has to be bound again
            // before drawing.
            main.bindWrite(true);
            shader.setSampler("DiffuseSampler", scene.getColorTextureId());
            setup.accept(shader);

            RenderSystem.setShader(() -> shader);
            com.mojang.blaze3d.vertex.BufferBuilder buffer =
                    com.mojang.blaze3d.vertex.Tesselator.getInstance().begin(
                            com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                            DefaultVertexFormat.POSITION);
            // The four corners span 0 to 1 in x and y, in the same POSITION format the shaders
            // were registered with.
            buffer.addVertex(0, 0, 0);
            buffer.addVertex(1, 0, 0);
            buffer.addVertex(1, 1, 0);
            buffer.addVertex(0, 1, 0);
            com.mojang.blaze3d.vertex.BufferUploader.drawWithShader(buffer.buildOrThrow());
            // Counted only once the draw returns, so a throwing setup or draw does not count.
            passes++;
        } finally {
            // Runs even when setup or the draw throws, and turns depth and blend back on whatever
            // they were before.
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            main.bindWrite(true);
        }
    }

    private static void ensureScene(int width, int height) {
        if (scene == null) {
            // No depth buffer, because only colour is ever copied in.
            scene = new TextureTarget(width, height, false, net.minecraft.client.Minecraft.ON_OSX);
            scene.setFilterMode(GL11.GL_LINEAR);
        } else if (scene.width != width || scene.height != height) {
            scene.resize(width, height, net.minecraft.client.Minecraft.ON_OSX);
            // Linear filtering is set again after a resize as well as after creation.
            scene.setFilterMode(GL11.GL_LINEAR);
        }
    }

    private static void copyColor(com.mojang.blaze3d.pipeline.RenderTarget from,
                                   com.mojang.blaze3d.pipeline.RenderTarget to) {
        com.mojang.blaze3d.platform.GlStateManager._glBindFramebuffer(
                org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER, from.frameBufferId);
        com.mojang.blaze3d.platform.GlStateManager._glBindFramebuffer(
                org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER, to.frameBufferId);
        com.mojang.blaze3d.platform.GlStateManager._glBlitFrameBuffer(
                0, 0, from.width, from.height,
                0, 0, to.width, to.height,
                org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT,
                // NEAREST: the scene and the main target are the same size.
                org.lwjgl.opengl.GL11.GL_NEAREST);
        // Restore the default framebuffer binding.
        com.mojang.blaze3d.platform.GlStateManager._glBindFramebuffer(
                org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, 0);
    }

    /**
     * Total of passes drawn since the class loaded; reset does not clear it.
     */
    public static long passes() { return passes; }

    public static void reset() {
        // Frees the GL buffers, and the next apply creates a fresh target at the current size.
        if (scene != null) {
            scene.destroyBuffers();
            scene = null;
        }
    }
}
