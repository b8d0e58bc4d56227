/*
 * Draws frosted-glass GUI panels from a blurred copy of the main render target. submit queues a
 * FrostedQuad that samples level 0 of one of two texture chains (EARLY when the screen blur slot
 * is available, LATE otherwise) and marks that chain as requested. beforeGuiRender later blurs
 * EARLY and atBlurSplit blurs LATE: each runs four half-size Kawase down passes and then up passes
 * back into level 0. The pipelines, the cached reflection handles and the submit counter are
 * static state shared by every call; any caught failure goes to FrostedGpu.fail, and reset
 * releases the textures and drops the pipelines so they are rebuilt.
 */
package dorneno.ddrx.client.render.frosted;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.GpuReloadGate;

public final class FrostedGpu26 {
    /**
     * Each level halves the previous one, so a 1920x1080 target gives 960x540, 480x270, 240x135
     * and 120x67.
     */
    private static final int LEVELS = 4;
    /**
     * Usage bit flags passed to createTexture for every chain level.
     */
    private static final int USAGE = 12;

    // Submits are counted between GUI render hooks; this many without a
    // reset means the GuiRenderer hook is not running.
    private static final int HOOK_MISSING_LIMIT = 4000;
    /**
     * Eight seconds in nanoseconds, measured from compileStarted.
     */
    private static final long COMPILE_TIMEOUT_NANOS = 8_000_000_000L;

    /**
     * Built together on the first ensurePipelines call; set to null again by reset.
     */
    private static RenderPipeline downPipeline;
    private static RenderPipeline upPipeline;
    private static RenderPipeline panelPipeline;
    /**
     * Becomes true only once all three pipelines report a valid precompile; until then each submit
     * polls again.
     */
    private static boolean compiled;
    private static long compileStarted;
    private static boolean loggedActive;
    /**
     * Counts submits that get past the early checks; only beforeGuiRender and reset set it back to
     * zero.
     */
    private static int submitsSinceBlur;
    /**
     * Reflection handles, looked up on first use and then cached.
     */
    private static Field renderStateField;
    private static Field scissorStackField;
    private static Method scissorPeek;

    private static final Chain EARLY = new Chain("early");
    private static final Chain LATE = new Chain("late");

    private FrostedGpu26() {
    }

    public static boolean submit(
        GuiGraphicsExtractor gfx,
        float x1,
        float y1,
        float x2,
        float y2,
        int radius,
        CornerMask mask,
        int params,
        int sheen
    ) {
        // Degenerate rectangles and the reload gate are turned away before any GPU or reflection
        // work is done.
        if (FrostedGpu.failed() || GpuReloadGate.blocksMenuBlur() || x2 <= x1 || y2 <= y1) {
            return false;
        }

        // Zero alpha: nothing to draw.
        if (((params >>> 24) & 0xFF) == 0) {
            return false;
        }

        try {
            // Pre-increment means the 4001st submit since the last hook call throws; the catch
            // below turns that into a latched failure.
            if (++submitsSinceBlur > HOOK_MISSING_LIMIT) {
                throw new IllegalStateException("GuiRenderer hook inactive (mixin not applied?)");
            }

            // Returns false while the shaders are still compiling, so callers draw their flat
            // fallback for those frames instead.
            if (!ensurePipelines()) {
                return false;
            }

            // The chain is chosen per submit, and the hook that blurs it differs: EARLY is blurred
            // in beforeGuiRender, LATE in atBlurSplit.
            Chain chain = ScreenBlurSlot.isAvailable() ? EARLY : LATE;

            if (!chain.ensureSized()) {
                return false;
            }

            // The pose is copied, so later changes the caller makes to the gfx pose do not move
            // the queued quad.
            Matrix3x2f pose = new Matrix3x2f(gfx.pose());
            ScreenRectangle scissor = peekScissor(gfx);
            // Clamps the radius to at most half the shorter side: a 100x30 panel asked for radius
            // 20 gets 15, and a negative radius gets 0.
            float r = Math.max(0.0F, Math.min(radius, Math.min(x2 - x1, y2 - y1) / 2.0F));

            // Panels sample level 0, which the up passes fill with the final blurred image, using
            // linear, clamp-to-edge filtering.
            TextureSetup textureSetup = TextureSetup.singleTexture(
                chain.views[0],
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
            );

            // A null mask becomes CornerMask.ALL and only the low byte of sheen is kept; the
            // precomputed bounds clip the element to the current scissor.
            renderState(gfx).addGuiElement(new FrostedQuad(
                panelPipeline,
                textureSetup,
                pose,
                x1,
                y1,
                x2,
                y2,
                r,
                mask == null ? CornerMask.ALL : mask,
                params,
                sheen & 0xFF,
                scissor,
                bounds(x1, y1, x2, y2, pose, scissor)
            ));
            // The flag makes the next matching hook blur this chain, and while it is set
            // ensureSized does not rebuild the chain's textures.
            chain.requested = true;
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            FrostedGpu.fail(e);
            return false;
        }
    }

    public static void requestLateBackdrop(GuiGraphicsExtractor gfx) {
        // Does nothing unless the screen blur slot is available; a RuntimeException from either
        // call latches the failure.
        if (FrostedGpu.failed() || !ScreenBlurSlot.isAvailable()) {
            return;
        }

        try {
            gfx.nextStratum();
            ScreenBlurSlot.tryScheduleGlassCompositeStratum(gfx);
        } catch (RuntimeException e) {
            FrostedGpu.fail(e);
        }
    }

    public static void beforeGuiRender() {
        // Resetting here makes HOOK_MISSING_LIMIT count only the submits between two runs of this
        // hook.
        submitsSinceBlur = 0;
        EARLY.blurIfRequested();
    }

    public static void atBlurSplit() {
        LATE.blurIfRequested();
    }

    /**
     * Unlike FrostedGpu.reset, this leaves the failed latch alone and clears only this class's
     * textures, pipelines and counters.
     */
    public static void reset() {
        EARLY.release();
        LATE.release();
        downPipeline = null;
        upPipeline = null;
        panelPipeline = null;
        compiled = false;
        compileStarted = 0L;
        loggedActive = false;
        submitsSinceBlur = 0;
    }

    /**
     * Reads the private guiRenderState field; if the lookup fails, the NoSuchFieldException
     * reaches submit's catch.
     */
    private static GuiRenderState renderState(GuiGraphicsExtractor gfx) throws ReflectiveOperationException {
        if (renderStateField == null) {
            renderStateField = GuiGraphicsExtractor.class.getDeclaredField("guiRenderState");
            renderStateField.setAccessible(true);
        }

        return (GuiRenderState) renderStateField.get(gfx);
    }

    /**
     * Reads the top of the private scissor stack; bounds treats a null result as no scissor.
     */
    private static ScreenRectangle peekScissor(GuiGraphicsExtractor gfx) throws ReflectiveOperationException {
        if (scissorStackField == null) {
            scissorStackField = GuiGraphicsExtractor.class.getDeclaredField("scissorStack");
            scissorStackField.setAccessible(true);
            scissorPeek = scissorStackField.getType().getDeclaredMethod("peek");
            scissorPeek.setAccessible(true);
        }

        return (ScreenRectangle) scissorPeek.invoke(scissorStackField.get(gfx));
    }

    private static boolean ensurePipelines() {
        if (compiled) {
            return true;
        }

        if (downPipeline == null) {
            // The first build must happen on the render thread; later calls only poll the compile
            // status.
            RenderSystem.assertOnRenderThread();
            downPipeline = fullscreen("frosted_down", "frosted/kawase_down");
            upPipeline = fullscreen("frosted_up", "frosted/kawase_up");
            panelPipeline = RenderPipeline.builder()
                .withLocation(DorneNo.id("pipeline/frosted_panel"))
                .withBindGroupLayout(BindGroupLayouts.GLOBALS)
                .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
                .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
                .withFragmentShader(DorneNo.id("frosted/panel"))
                .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .build();
            // The timeout clock starts when the pipelines are built, not at each poll.
            compileStarted = System.nanoTime();
        }

        compiled = isCompiled(downPipeline) && isCompiled(upPipeline) && isCompiled(panelPipeline);

        // Throws once compilation has taken more than eight seconds in total, which submit turns
        // into a latched failure.
        if (!compiled && System.nanoTime() - compileStarted > COMPILE_TIMEOUT_NANOS) {
            throw new IllegalStateException("Frosted pipelines did not compile within 8 seconds");
        }

        return compiled;
    }

    private static boolean isCompiled(RenderPipeline pipeline) {
        // Called on every poll until compiled is set, so precompilePipeline may run many times for
        // the same pipeline.
        return RenderSystem.getDevice().precompilePipeline(pipeline).isValid();
    }

    /**
     * Builds a pass with no vertex buffer that draws three vertices per blit and writes RGBA8 with
     * no blending, for the down and up passes.
     */
    private static RenderPipeline fullscreen(String name, String fragment) {
        return RenderPipeline.builder()
            .withLocation(DorneNo.id("pipeline/" + name))
            .withVertexShader(DorneNo.id("frosted/screenquad"))
            .withFragmentShader(DorneNo.id(fragment))
            .withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
            .withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 15))
            .withCull(false)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .build();
    }

    /**
     * Each call opens its own render pass on output with no depth attachment and samples input as
     * InSampler.
     */
    private static void blit(CommandEncoder encoder, RenderPipeline pipeline, GpuTextureView input,
                             GpuTextureView output, String label) {
        try (RenderPass pass = encoder.createRenderPass(() -> "dorneno frosted " + label, output, Optional.empty())) {
            pass.setPipeline(pipeline);
            pass.bindTexture("InSampler", input, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            pass.draw(3, 1, 0, 0);
        }
    }

    /**
     * Floor and ceil widen the panel to whole pixels: x1 10.4 and x2 20.2 give x 10 and width 11.
     * The rectangle is then mapped through the pose and clipped to the scissor when there is one.
     */
    private static ScreenRectangle bounds(
        float x1,
        float y1,
        float x2,
        float y2,
        Matrix3x2f pose,
        ScreenRectangle scissor
    ) {
        int ix = (int) Math.floor(x1);
        int iy = (int) Math.floor(y1);
        ScreenRectangle rect = new ScreenRectangle(ix, iy, (int) Math.ceil(x2) - ix, (int) Math.ceil(y2) - iy)
            .transformMaxBounds(pose);

        return scissor != null ? scissor.intersection(rect) : rect;
    }

    /**
     * Owns one set of LEVELS textures and their views, plus the flags that link submits to the
     * hook that blurs this chain.
     */
    private static final class Chain {
        private final String name;
        private final GpuTexture[] textures = new GpuTexture[LEVELS];
        private final GpuTextureView[] views = new GpuTextureView[LEVELS];
        private int builtWidth;
        private int builtHeight;
        private boolean requested;
        private boolean valid;
        // Throttle: a blur requested within 4 ms of the previous one is skipped
        // once, and the panels reuse the previous result; the next request
        // always blurs again.
        private boolean skippedLast;
        private long lastBlurNanos;

        private Chain(String name) {
            this.name = name;
        }

        /**
         * Rebuilds only when nothing is requested, so views already handed to queued quads are not
         * closed mid-frame; a size mismatch then makes blurIfRequested skip the blur.
         */
        private boolean ensureSized() {
            RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();

            if (main == null || main.width <= 0 || main.height <= 0) {
                return false;
            }

            if (!requested && (main.width != builtWidth || main.height != builtHeight || views[0] == null)) {
                build(main.width, main.height);
            }

            // False only when no level-0 view exists, which can happen after release while a
            // request is still pending.
            return views[0] != null;
        }

        /**
         * Clears the request before the throttle check, so a skipped blur is not retried until the
         * next submit asks again.
         */
        private void blurIfRequested() {
            if (!requested) {
                return;
            }

            requested = false;
            long now = System.nanoTime();
            // Example: after a blur at 0 ms, a request at 3 ms is skipped and the next one always
            // blurs; a chain is never skipped before its first blur, because valid is false until
            // then.
            if (valid && !skippedLast && now - lastBlurNanos < 4_000_000L) {
                skippedLast = true;
                return;
            }
            skippedLast = false;
            lastBlurNanos = now;

            if (FrostedGpu.failed()) {
                return;
            }

            try {
                RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();

                if (main == null || main.getColorTexture() == null) {
                    return;
                }

                // Returning here leaves the old contents in the textures; the next unrequested
                // ensureSized rebuilds them at the new size.
                if (main.width != builtWidth || main.height != builtHeight) {
                    return; // resized since the chain was built; ensureSized rebuilds it
                }

                CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
                GpuTextureView input = main.getColorTextureView();

                // The down passes go from the main target to level 0, then from 0 to 1, 1 to 2 and
                // 2 to 3, each into a texture half the size of the last.
                for (int i = 0; i < LEVELS; i++) {
                    blit(encoder, downPipeline, input, views[i], name + " down " + i);
                    input = views[i];
                }

                // The up passes go from 3 to 2, 2 to 1 and 1 to 0, so the final result ends up in
                // views[0], the texture the panels sample.
                for (int i = LEVELS - 1; i > 0; i--) {
                    blit(encoder, upPipeline, views[i], views[i - 1], name + " up " + i);
                }

                if (!loggedActive) {
                    loggedActive = true;
                    DorneNo.LOGGER.info("[DorneNo] Frosted blur active on 26.x ({}x{}, {} levels)",
                        main.width, main.height, LEVELS);
                }
            } catch (RuntimeException | LinkageError e) {
                FrostedGpu.fail(e);
            }

            // Marks the chain as holding a blurred result, which enables the throttle above.
            valid = true;
        }

        /**
         * Each size is halved with a floor of 1, so a 10x3 target gives levels of 5x1, 2x1, 1x1
         * and 1x1.
         */
        private void build(int width, int height) {
            release();
            valid = false;
            GpuDevice device = RenderSystem.getDevice();
            int w = width;
            int h = height;

            for (int i = 0; i < LEVELS; i++) {
                w = Math.max(1, w / 2);
                h = Math.max(1, h / 2);
                String label = "dorneno frosted " + name + " level " + i;
                textures[i] = device.createTexture(() -> label, USAGE, GpuFormat.RGBA8_UNORM, w, h, 1, 1);
                views[i] = device.createTextureView(textures[i]);
            }

            builtWidth = width;
            builtHeight = height;
        }

        /**
         * Views are closed before their textures. Zeroing the built size and clearing the request
         * makes the next ensureSized rebuild.
         */
        private void release() {
            for (int i = 0; i < LEVELS; i++) {
                if (views[i] != null) {
                    views[i].close();
                }

                if (textures[i] != null) {
                    textures[i].close();
                }

                views[i] = null;
                textures[i] = null;
            }

            builtWidth = 0;
            builtHeight = 0;
            requested = false;
        }
    }

    /**
     * Holds everything needed to emit the panel's vertices later, independent of the
     * GuiGraphicsExtractor state at submit time.
     */
    private record FrostedQuad(
        RenderPipeline pipeline,
        TextureSetup textureSetup,
        Matrix3x2f pose,
        float x1,
        float y1,
        float x2,
        float y2,
        float r,
        CornerMask mask,
        int params,
        int sheen,
        ScreenRectangle scissorArea,
        ScreenRectangle bounds
    ) implements GuiElementRenderState {

        @Override
        public void buildVertices(VertexConsumer consumer) {
            // The inner edges are inset by r; when r is 0 the corner and edge strips have zero
            // size and quad skips them.
            float ax = x1 + r;
            float bx = x2 - r;
            float ay = y1 + r;
            float by = y2 - r;

            // Nine regions: only rounded corners get a UV gradient toward the
            // corner; everything else uses a constant UV of (1, 1).
            corner(consumer, x1, y1, ax, ay, 0.0F, 0.0F, 1.0F, 1.0F, mask.topLeft());
            // In each rounded corner the UV is 0 at the outer corner and 1 toward the inside, so
            // the corners are flipped versions of each other.
            quad(consumer, ax, y1, bx, ay, 1.0F, 1.0F, 1.0F, 1.0F);
            corner(consumer, bx, y1, x2, ay, 1.0F, 0.0F, 0.0F, 1.0F, mask.topRight());
            quad(consumer, x1, ay, ax, by, 1.0F, 1.0F, 1.0F, 1.0F);
            quad(consumer, ax, ay, bx, by, 1.0F, 1.0F, 1.0F, 1.0F);
            quad(consumer, bx, ay, x2, by, 1.0F, 1.0F, 1.0F, 1.0F);
            corner(consumer, x1, by, ax, y2, 0.0F, 1.0F, 1.0F, 0.0F, mask.bottomLeft());
            quad(consumer, ax, by, bx, y2, 1.0F, 1.0F, 1.0F, 1.0F);
            corner(consumer, bx, by, x2, y2, 1.0F, 1.0F, 0.0F, 0.0F, mask.bottomRight());
        }

        private void corner(
            VertexConsumer c,
            float ax,
            float ay,
            float bx,
            float by,
            float u0,
            float v0,
            float u1,
            float v1,
            boolean rounded
        ) {
            if (rounded) {
                quad(c, ax, ay, bx, by, u0, v0, u1, v1);
            } else {
                // A corner that is not rounded gets the same constant UV as the centre, so it
                // stays square.
                quad(c, ax, ay, bx, by, 1.0F, 1.0F, 1.0F, 1.0F);
            }
        }

        private void quad(VertexConsumer c, float ax, float ay, float bx, float by, float u0, float v0, float u1, float v1) {
            // Skips empty regions, such as the corners and edge strips when r is 0 or the panel is
            // exactly 2r wide.
            if (bx <= ax || by <= ay) {
                return;
            }

            // Colour depends only on y, so each region's top and bottom vertices carry the
            // vertical gradient and it is interpolated between them.
            int top = shade(ay);
            int bottom = shade(by);
            c.addVertexWith2DPose(pose, ax, ay).setUv(u0, v0).setColor(top);
            c.addVertexWith2DPose(pose, ax, by).setUv(u0, v1).setColor(bottom);
            c.addVertexWith2DPose(pose, bx, by).setUv(u1, v1).setColor(bottom);
            c.addVertexWith2DPose(pose, bx, ay).setUv(u1, v0).setColor(top);
        }

        /**
         * Replaces bits 8 to 15 of params with a blend from sheen at y1 to the params value at
         * half the height, keeping the other bytes; with a panel from y 0 to 100, sheen 200 and a
         * params byte of 64, y 25 gives 132 and y 50 or more gives 64.
         */
        private int shade(float y) {
            float t = Math.min(1.0F, (y - y1) / Math.max(1.0F, (y2 - y1) * 0.5F));
            int base = (params >> 8) & 0xFF;
            int g = Math.round(sheen + (base - sheen) * t);
            return (params & 0xFFFF00FF) | (g << 8);
        }
    }
}
