package dorneno.ddrx.client.render.frosted;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.GpuReloadGate;
import dorneno.ddrx.platform.ClientEvents;

/**
 * Live "blur behind" for frosted panels in the Minecraft 1.21 GUI.
 *
 * <p>The main render target is blurred through a pyramid of down- and up-sampling passes with this class's own
 * targets and shaders, and every frosted panel samples the result.
 *
 * <p>The pyramid is built at most once per frame, lazily, before the first frosted panel draws
 * ({@link #submit} flushes the batch and captures again when the frame counter advanced or a re-capture was
 * requested).
 *
 * <h2>Never break the UI</h2>
 * The entry points catch their failures. When the GPU or the shaders can't cope, {@link #submit} returns
 * {@code false} and frosted panels fall back to their plain translucent frosting.
 */
public final class FrostedLegacy {
    /**
     * Four halvings mean levels[3] is one sixteenth of the screen size on each axis.
     */
    private static final int LEVELS = 4;

    private static ShaderInstance downShader;
    private static ShaderInstance upShader;
    private static ShaderInstance panelShader;

    /** levels[0] is the half-resolution blurred screen, each further level halves again. */
    private static final TextureTarget[] levels = new TextureTarget[LEVELS];
    /**
     * Together with builtHeight, this records the main-target size the levels were made for; a
     * change triggers a rebuild.
     */
    private static int builtWidth;
    private static int builtHeight;
    /** Counts rendered frames. */
    private static long frame;
    /** The frame the pyramid was captured for; -1 when not built. */
    private static long capturedFrame = -1;
    /** Makes the next {@link #submit} capture the backdrop again. */
    private static boolean recapture;

    /**
     * This makes sure the activation line is logged only once per reset.
     */
    private static boolean loggedActive;

    private FrostedLegacy() {}

    // ───────────────────────── frame hooks ─────────────────────────

    /**
     * Called once per rendered frame from {@code GameRenderer.render} (a mixin). The pyramid is (re)built
     * lazily on the first frosted panel instead, so a screen with no live blur pays nothing.
     */
    public static void beginFrame() {
        // Advancing the counter makes the next submit capture again; nothing is rebuilt here.
        frame++;
    }

    /**
     * Requests that the next {@link #submit} captures the backdrop again, e.g. after more has been drawn
     * beneath the panels.
     */
    public static void requestLateBackdrop(GuiGraphics guiGraphics) {
        // The flag is cleared only after a successful capture, so after a failed submit the
        // request stays pending.
        recapture = true;
    }

    // ───────────────────────── the panel draw ─────────────────────────

    /**
     * Draws one frosted panel.
     *
     * <p>The GUI batch is flushed first so everything already drawn is in the main render target before the
     * pyramid is captured from it.
     *
     * @param frost packed panel colour; its alpha must be non-zero and its second byte is the body brightness
     *              of the vertical frost gradient
     * @param sheen the brightness at the top of the panel
     * @return {@code true} when the backdrop was drawn; {@code false} means draw the plain-frosted fallback
     */
    public static boolean submit(GuiGraphics guiGraphics, float left, float top, float right, float bottom, int radius, CornerMask mask, int frost, int sheen) {
        // Once FrostedGpu has failed, every later panel uses the plain fallback without touching
        // the GPU again.
        if (FrostedGpu.failed() || GpuReloadGate.blocksMenuBlur()) return false;
        // Empty or inverted rectangles and a zero-alpha frost are rejected before any GPU work.
        if (right <= left || bottom <= top || (frost >>> 24) == 0) return false;
        try {
            if (!ensureShaders()) return false;
            // The flush must come before capture, or GUI elements still in the batch would be
            // missing from the backdrop.
            guiGraphics.flush();
            if (capturedFrame != frame || recapture) {
                capture();
                capturedFrame = frame;
                recapture = false;
            }
            // The radius is clamped to half the shorter side so the corner quads never overlap;
            // for example, a 10x6 panel with radius 8 uses 3.
            drawPanel(guiGraphics, left, top, right, bottom, Math.max(0.0f, Math.min(radius, Math.min(right - left, bottom - top) / 2.0f)), mask == null ? CornerMask.ALL : mask, frost, sheen & 0xff);
            return true;
        } catch (Exception | LinkageError t) {
            // A failed blur falls back to the plain glass.
            FrostedGpu.fail(t);
            // Blend and depth state are restored so a throw in the middle of a pass does not leave
            // the GUI drawing with blending off.
            restoreGuiState();
            return false;
        }
    }

    // ───────────────────────── lifecycle ─────────────────────────

    public static void reset() {
        // GPU buffers are freed before the references are dropped, so they do not leak.
        for (int i = 0; i < LEVELS; i++) {
            if (levels[i] != null) levels[i].destroyBuffers();
            levels[i] = null;
        }
        builtWidth = 0;
        builtHeight = 0;
        // Setting -1 makes the next submit always capture, because frame never equals -1.
        capturedFrame = -1;
        recapture = false;
        loggedActive = false;
    }

    public static void registerShaders(ClientEvents.ShaderRegistrar registrar) {
        // drop the old shaders first so a failed reload leaves the blur disabled
        downShader = null;
        upShader = null;
        panelShader = null;
        try {
            registrar.register("frosted_down", DefaultVertexFormat.POSITION, shader -> downShader = shader);
            registrar.register("frosted_up", DefaultVertexFormat.POSITION, shader -> upShader = shader);
            registrar.register("frosted_panel", DefaultVertexFormat.POSITION_TEX_COLOR, shader -> panelShader = shader);
        } catch (Exception | LinkageError t) {
            DorneNo.LOGGER.warn("[DorneNo] Frosted shaders failed to load; Frosted uses unblurred glass", t);
            DiagnosticsLog.note("Frosted shaders unavailable: " + t);
            downShader = null;
            upShader = null;
            panelShader = null;
        }
    }

    public static boolean ready() {
        return downShader != null && upShader != null && panelShader != null && !FrostedGpu.failed();
    }

    private static boolean ensureShaders() {
        return downShader != null && upShader != null && panelShader != null;
    }

    // ───────────────────────── the blur ─────────────────────────

    private static void capture() {
        Minecraft minecraft = Minecraft.getInstance();
        RenderTarget main = minecraft.getMainRenderTarget();
        // The pyramid is rebuilt whenever the window size changes, or when it has never been built
        // or was reset.
        if (main.width != builtWidth || main.height != builtHeight || levels[0] == null) build(main.width, main.height);

        RenderSystem.disableDepthTest();
        // Blending is turned off so each pass overwrites its target instead of mixing with the
        // previous contents.
        RenderSystem.disableBlend();
        try {
            int source = main.getColorTextureId();
            // The down chain runs from the screen into levels[0], then each level into the next
            // smaller one.
            for (int i = 0; i < LEVELS; i++) {
                pass(downShader, source, levels[i]);
                source = levels[i].getColorTextureId();
            }
            // The up chain folds each smaller level back into the larger one, ending at levels[0],
            // which panels sample.
            for (int i = LEVELS - 1; i > 0; i--) {
                pass(upShader, levels[i].getColorTextureId(), levels[i - 1]);
            }
        } finally {
            // The main target is rebound for writing, so GUI drawing goes back to the screen even
            // if a pass throws.
            main.bindWrite(true);
            restoreGuiState();
        }
        if (!loggedActive) {
            loggedActive = true;
            DorneNo.LOGGER.info("[DorneNo] Frosted blur active on 1.21.1 ({}x{}, {} levels)", main.width, main.height, LEVELS);
        }
    }

    private static void pass(ShaderInstance shader, int input, TextureTarget output) {
        output.bindWrite(true);
        shader.setSampler("InSampler", input);
        RenderSystem.setShader(() -> shader);
        // The quad spans the unit square in POSITION format; the down and up shaders are expected
        // to map it over the whole output.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        buffer.addVertex(0.0f, 0.0f, 0.0f);
        buffer.addVertex(1.0f, 0.0f, 0.0f);
        buffer.addVertex(1.0f, 1.0f, 0.0f);
        buffer.addVertex(0.0f, 1.0f, 0.0f);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    private static void restoreGuiState() {
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /** Halving from the screen size down to {@code LEVELS} deep. */
    private static void build(int width, int height) {
        for (int i = 0; i < LEVELS; i++) {
            if (levels[i] != null) levels[i].destroyBuffers();
        }
        int w = width;
        int h = height;
        for (int i = 0; i < LEVELS; i++) {
            // Clamping to 1 keeps tiny windows from producing zero-sized targets; for example,
            // width 5 gives 2, 1, 1, 1.
            w = Math.max(1, w / 2);
            h = Math.max(1, h / 2);
            levels[i] = new TextureTarget(w, h, false, Minecraft.ON_OSX);
        }
        builtWidth = width;
        builtHeight = height;
    }

    // ───────────────────────── the panel quad ─────────────────────────

    /** One panel as nine quads: four corners, four edges and the centre. */
    private static void drawPanel(GuiGraphics guiGraphics, float l, float t, float r, float b, float radius, CornerMask mask, int frost, int sheen) {
        Matrix4f pose = guiGraphics.pose().last().pose();
        // Panels sample levels[0], which holds the finished blur after the up chain.
        RenderSystem.setShaderTexture(0, levels[0].getColorTextureId());
        RenderSystem.setShader(() -> panelShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);

        float xl = l + radius, xr = r - radius;
        float yt = t + radius, yb = b - radius;
        // This counter sits in an array so the lambda can change it; an empty panel skips the draw
        // call.
        int[] drawn = {0};
        Quad quad = (x1, y1, x2, y2, u0, v0, u1, v1) -> {
            // Zero-sized quads are skipped, for example the edge strips when the radius already
            // covers the whole side.
            if (x2 <= x1 || y2 <= y1) return;
            // Colour is worked out per vertex from its y position, so the sheen-to-body gradient
            // is interpolated across each quad.
            int cTop = frost(frost, sheen, y1, t, b);
            int cBot = frost(frost, sheen, y2, t, b);
            buffer.addVertex(pose, x1, y1, 0.0f).setUv(u0, v0).setColor(cTop);
            buffer.addVertex(pose, x1, y2, 0.0f).setUv(u0, v1).setColor(cBot);
            buffer.addVertex(pose, x2, y2, 0.0f).setUv(u1, v1).setColor(cBot);
            buffer.addVertex(pose, x2, y1, 0.0f).setUv(u1, v0).setColor(cTop);
            drawn[0]++;
        };

        // uv is the position inside a rounded corner (0 at the outer corner); every other quad gets 1,1.
        corner(quad, l, t, xl, yt, 0.0f, 0.0f, 1.0f, 1.0f, mask.topLeft());
        quad.add(xl, t, xr, yt, 1.0f, 1.0f, 1.0f, 1.0f);
        corner(quad, xr, t, r, yt, 1.0f, 0.0f, 0.0f, 1.0f, mask.topRight());

        quad.add(l, yt, xl, yb, 1.0f, 1.0f, 1.0f, 1.0f);
        quad.add(xl, yt, xr, yb, 1.0f, 1.0f, 1.0f, 1.0f);
        quad.add(xr, yt, r, yb, 1.0f, 1.0f, 1.0f, 1.0f);

        corner(quad, l, yb, xl, b, 0.0f, 1.0f, 1.0f, 0.0f, mask.bottomLeft());
        quad.add(xl, yb, xr, b, 1.0f, 1.0f, 1.0f, 1.0f);
        corner(quad, xr, yb, r, b, 1.0f, 1.0f, 0.0f, 0.0f, mask.bottomRight());
        if (drawn[0] > 0) {
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        }
    }

    private static void corner(Quad quad, float l, float t, float r, float b, float ul, float vt, float ur, float vb, boolean rounded) {
        if (rounded) {
            quad.add(l, t, r, b, ul, vt, ur, vb);
        } else {
            // A square corner gets uv 1,1 like the interior, so the rounding mask leaves it fully
            // filled.
            quad.add(l, t, r, b, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private static int frost(int frost, int sheen, float y, float top, float bottom) {
        // the frost gradient: sheen brightness at the top, settling to the body brightness by mid-panel
        float span = Math.max(1.0f, (bottom - top) * 0.5f);
        // k goes from 0 at the top to 1 at mid-panel and then stays at 1; for example, on a
        // 40-high panel y = top + 10 gives k = 0.5.
        float k = Math.min(1.0f, (y - top) / span);
        int base = (frost >> 8) & 0xff;
        int v = Math.round(sheen + (base - sheen) * k);
        // Only the second byte is replaced; alpha and the other channels of frost pass through
        // unchanged.
        return (frost & ~0xff00) | (v << 8);
    }

    private interface Quad {
        void add(float x1, float y1, float x2, float y2, float u0, float v0, float u1, float v1);
    }
}
