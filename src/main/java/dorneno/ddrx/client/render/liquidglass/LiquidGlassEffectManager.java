/*
 * Collects rounded glass panel rectangles during a frame and composites them over the main render
 * target in one batch. Callers queue panels through registerPanel, which turns the packed ARGB
 * color into tint values and hands them to LiquidGlassUniforms. A flush, or onRenderFrameEnd as a
 * fallback, copies the current scene into a private texture and has LiquidGlassPrecompute build
 * blur levels from it. It then draws a frosted pass and a liquid pass over the scene, skipping
 * either one when no panel uses that mode. Failures are counted across frames, and three in a row
 * turn the manager inactive until tryInit or reset clears the state.
 */
package dorneno.ddrx.client.render.liquidglass;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12137;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6367;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.render.CornerMask;

/**
 * Overlay-profile post-render glass for the main menu and normal overlays.
 */
@Environment(EnvType.CLIENT)
public final class LiquidGlassEffectManager {

    /**
     * Default corner radius used by the shorter registerPanel overloads.
     */
    private static final int CORNER_RADIUS = 8;

    /**
     * Number of failed composites, with no success in between, that sets initFailed.
     */
    private static final int MAX_CONSECUTIVE_FAILURES = 3;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LiquidGlassEffectManager instance;

    /**
     * Once true, isActive is false and registering, flushing and prewarming all return early; only
     * noteCompositeFailure sets it.
     */
    private boolean initFailed;

    /**
     * Each of these logged flags makes its message print once, until tryInit or reset clears it.
     */
    private boolean loggedFrostedReady;

    private boolean loggedLiquidReady;

    private boolean loggedGlassFailure;

    /**
     * Set after panels were composited this frame, so applyLiquidGlassEffect and onRenderFrameEnd
     * skip a second pass; beginFrame clears it.
     */
    private boolean appliedThisFrame;

    /**
     * Any successful composite sets this back to zero, so only unbroken runs of failures count
     * toward the limit.
     */
    private int consecutiveFailures;

    /**
     * Private copy of the main target's color, because the glass passes sample the scene while
     * drawing into the main target itself.
     */
    private class_6367 sceneCopy;

    /**
     * Size the copy was last created or resized to; ensureSceneCopy compares against it to avoid
     * resizing every frame.
     */
    private int sceneCopyWidth;

    private int sceneCopyHeight;

    private LiquidGlassEffectManager() {
    }

    public static LiquidGlassEffectManager getInstance() {
        if (instance == null) instance = new LiquidGlassEffectManager();
        return instance;
    }

    /**
     * Clears the failure count and logging flags, giving a disabled GPU path a fresh three
     * attempts, then queues a prewarm. Unlike reset, it keeps the scene copy and the precompute
     * state.
     */
    public void tryInit() {
        initFailed = false;
        consecutiveFailures = 0;
        loggedFrostedReady = false;
        loggedLiquidReady = false;
        loggedGlassFailure = false;
        schedulePrewarm();
    }

    /**
     * Queues creation of the GPU glass resources on the render thread so they
     * exist before the first menu frame.
     */
    public void schedulePrewarm() {
        class_310 mc = class_310.method_1551();
        // With no client instance there is nothing to queue on, so pipelines and blur levels are
        // built later by the first composite.
        if (mc == null) return;
        // The work is deferred through execute; prewarmOnRenderThread checks the render thread
        // itself.
        mc.execute(this::prewarmOnRenderThread);
    }

    private void prewarmOnRenderThread() {
        if (initFailed) return;
        try {
            RenderSystem.assertOnRenderThread();
            LiquidGlassPipelines.getFrostedPipeline();
            LiquidGlassPipelines.getOverlayPipeline();
            FullscreenQuad.get();// create the quad buffers before the first frame
            LiquidGlassPrecompute precompute = LiquidGlassPrecompute.get();
            // Prewarm prepares only a radius-12 blur level; runGlassComposite later sets the real
            // radii from the registered panels.
            precompute.setRequestedRadii(List.of(12));
            class_310 mc = class_310.method_1551();
            class_276 main = mc.method_1522();
            // Without a main target or its color view, only the pipelines and the quad get built.
            if (main != null && main.method_71639() != null) {
                precompute.run(main.method_71639());
            }
        } catch (Exception e) {
            // Logged but not counted toward consecutiveFailures, so a failed prewarm cannot
            // disable GPU glass.
            DorneNo.LOGGER.warn("[DorneNo] GPU glass prewarm failed, will retry on first menu open", e);
        }
    }

    /**
     * Unlike tryInit, this also frees the scene copy and resets the precompute, but it queues no
     * new prewarm.
     */
    public void reset() {
        initFailed = false;
        consecutiveFailures = 0;
        loggedFrostedReady = false;
        loggedLiquidReady = false;
        loggedGlassFailure = false;
        destroySceneCopy();
        LiquidGlassPrecompute.get().reset();
    }

    /**
     * Clears the applied flag and forwards to LiquidGlassUniforms.beginFrame.
     */
    public void beginFrame() {
        appliedThisFrame = false;
        LiquidGlassUniforms.get().beginFrame();
    }

    public void onRenderFrameEnd() {
        // Panels that were registered but never flushed during the frame get composited here,
        // before state is cleared for the next frame.
        if (!appliedThisFrame && LiquidGlassUniforms.get().getCount() > 0) {
            applyLiquidGlassEffect();
        }
        beginFrame();
    }

    public boolean isActive() {
        return !initFailed;
    }

    /**
     * Passes zero smoothing and a negative tint override, which means the tint alpha is derived
     * from panelColor.
     */
    public void registerPanel(class_332 gfx, int x1, int y1, int x2, int y2,
                              int panelColor, BackgroundMode mode,
                              CornerMask mask, OverlayGlassPanelMode glassMode) {
        registerPanel(gfx, x1, y1, x2, y2, panelColor, mode, mask, glassMode, 0f, -1f);
    }

    public void registerPanel(class_332 gfx, int x1, int y1, int x2, int y2,
                              int panelColor, BackgroundMode mode,
                              CornerMask mask, OverlayGlassPanelMode glassMode,
                              float smoothing, float tintAlphaOverride) {
        registerPanel(gfx, x1, y1, x2, y2, panelColor, mode, mask, glassMode,
                smoothing, tintAlphaOverride, CORNER_RADIUS);
    }

    public void registerPanel(class_332 gfx, int x1, int y1, int x2, int y2,
                              int panelColor, BackgroundMode mode,
                              CornerMask mask, OverlayGlassPanelMode glassMode,
                              float smoothing, float tintAlphaOverride,
                              float cornerRadius) {
        if (!isActive()) return;
        // BackgroundMode.NONE and empty or inverted rectangles register nothing.
        if (mode == BackgroundMode.NONE || x2 <= x1 || y2 <= y1) return;

        int tintRGB = panelColor & 0x00FFFFFF;
        // Alpha comes from the top byte; for example 0xCC102030 gives 204/255 = 0.8 alpha and tint
        // RGB 0x102030.
        float panelAlpha = (panelColor >>> 24 & 0xFF) / 255f;
        // A non-negative override wins. Custom-color and gradient modes divide by 0.8 and cap at
        // 1, so 0.8 becomes 1.0 and 0.4 becomes 0.5; other modes keep the raw alpha.
        float tintAlpha = tintAlphaOverride >= 0f
                ? tintAlphaOverride
                : mode == BackgroundMode.CUSTOM_COLOR || mode == BackgroundMode.GRADIENT
                ? Math.min(1f, panelAlpha / 0.80f)
                : panelAlpha;

        // Negative corner radii are clamped to zero; the boolean records whether the mode is
        // custom color or gradient.
        LiquidGlassUniforms.get().addPanel(new OverlayGlassPanel(
                x1, y1, x2, y2, Math.max(0f, cornerRadius), mask,
                tintRGB, tintAlpha,
                mode == BackgroundMode.CUSTOM_COLOR || mode == BackgroundMode.GRADIENT,
                glassMode, smoothing));
    }

    public void flushRegisteredPanels() {
        applyLiquidGlassEffect();
    }

    /**
     * Composites the queued panels now even if appliedThisFrame is set, so one frame can draw
     * several batches. With markFrameApplied, the end-of-frame fallback is then skipped; with
     * nothing queued or GPU glass inactive, the frame is still marked when asked. On failure the
     * panels stay queued.
     */
    public void flushGlassBatch(boolean markFrameApplied) {
        LiquidGlassUniforms uniforms = LiquidGlassUniforms.get();
        if (!isActive() || uniforms.getCount() <= 0) {
            if (markFrameApplied) appliedThisFrame = true;
            return;
        }
        if (runGlassComposite(uniforms)) {
            uniforms.clearRegisteredPanels();
            if (markFrameApplied) appliedThisFrame = true;
        }
    }

    public void applyLiquidGlassEffect() {
        LiquidGlassUniforms uniforms = LiquidGlassUniforms.get();
        // Runs at most once per frame. Panels are cleared only after a successful composite, so
        // after a failure they remain queued for a later attempt.
        if (appliedThisFrame || !isActive() || uniforms.getCount() <= 0) return;

        if (runGlassComposite(uniforms)) {
            uniforms.clearRegisteredPanels();
            appliedThisFrame = true;
        }
    }

    /** Runs the blur+glass composite passes for whatever panels are currently
     *  registered. Does NOT clear the registered panels. Returns false if the
     *  composite could not run this frame. */
    private boolean runGlassComposite(LiquidGlassUniforms uniforms) {
        try {
            RenderSystem.assertOnRenderThread();
            uniforms.uploadSharedUniforms();
            uniforms.prepareBlurLevels();

            class_310 mc = class_310.method_1551();
            class_276 main = mc.method_1522();
            // A missing main target returns false without counting as a failure.
            if (main == null || main.method_71639() == null) return false;

            // Copy the composited scene before reading it back into the glass pass.
            GpuTextureView sceneView = captureScene(main);
            // captureScene returns null for a zero-sized target or a missing texture, which also
            // is not counted.
            if (sceneView == null) return false;

            // Entry i of this list feeds Sampler(i+1) in drawGlassPass.
            List<Integer> blurRadii = uniforms.getUsedBlurRadiiOrdered();
            LiquidGlassPrecompute precompute = LiquidGlassPrecompute.get();
            precompute.setRequestedRadii(blurRadii);
            precompute.run(sceneView);
            // A precompute that is not ready counts as a failure, logged without a stack trace.
            if (!precompute.isReady()) {
                noteCompositeFailure(null, false);
                return false;
            }

            // Frosted panels are drawn before liquid ones, and uploadWidgetInfo is called with the
            // matching mode before each pass.
            if (uniforms.getCount(OverlayGlassPanelMode.FROSTED) > 0) {
                uniforms.uploadWidgetInfo(OverlayGlassPanelMode.FROSTED);
                drawGlassPass(LiquidGlassPipelines.getFrostedPipeline(), "dorneno overlay frosted glass",
                        blurRadii, uniforms, main, sceneView);
                if (!loggedFrostedReady) {
                    loggedFrostedReady = true;
                    DorneNo.LOGGER.info("[DorneNo] Normal overlay frosted glass shader active (ReGlass blur+bloom)");
                }
            }

            if (uniforms.getCount(OverlayGlassPanelMode.LIQUID) > 0) {
                uniforms.uploadWidgetInfo(OverlayGlassPanelMode.LIQUID);
                drawGlassPass(LiquidGlassPipelines.getOverlayPipeline(), "dorneno overlay liquid glass",
                        blurRadii, uniforms, main, sceneView);
                if (!loggedLiquidReady) {
                    loggedLiquidReady = true;
                    DorneNo.LOGGER.info("[DorneNo] Epic overlay liquid glass shader active (ReGlass-derived)");
                }
            }
            consecutiveFailures = 0;
            return true;
        } catch (Exception e) {
            // An exception from any step lands here and is logged with its stack trace.
            noteCompositeFailure(e, true);
            return false;
        }
    }

    /**
     * Only the first failure since the last tryInit or reset is logged. When the count reaches
     * three, initFailed is set once and GPU glass stays off until tryInit or reset. For example
     * fail, fail, success, fail leaves the count at 1.
     */
    private void noteCompositeFailure(Exception e, boolean logStack) {
        consecutiveFailures++;
        if (!loggedGlassFailure) {
            loggedGlassFailure = true;
            String reason = e != null ? e.getMessage() : "precompute not ready";
            if (logStack && e != null) {
                DorneNo.LOGGER.warn("[DorneNo] Overlay glass pass failed (attempt {}/{}), will retry",
                        consecutiveFailures, MAX_CONSECUTIVE_FAILURES, e);
            } else {
                DorneNo.LOGGER.warn("[DorneNo] Overlay glass pass failed (attempt {}/{}): {}",
                        consecutiveFailures, MAX_CONSECUTIVE_FAILURES, reason);
            }
            DiagnosticsLog.note(
                    "GPU glass shader failed: " + reason);
        }
        if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES && !initFailed) {
            initFailed = true;
            DorneNo.LOGGER.error("[DorneNo] GPU glass disabled after {} failures – falling back to CPU frost/liquid panels",
                    MAX_CONSECUTIVE_FAILURES);
            DiagnosticsLog.note(
                    "GPU glass permanently disabled – CPU panel fallback");
        }
    }

    private GpuTextureView captureScene(class_276 main) {
        int sceneW = main.field_1482;
        int sceneH = main.field_1481;
        GpuTexture sourceTex = main.method_30277();
        // Each of these returns null, and the caller then gives up on the frame without counting a
        // failure.
        if (sceneW <= 0 || sceneH <= 0 || sourceTex == null || main.method_71639() == null) return null;
        // ensureSceneCopy runs before destTex is read, so the copy always matches the source size.
        ensureSceneCopy(sceneW, sceneH);
        GpuTexture destTex = sceneCopy.method_30277();
        if (destTex == null || sceneCopy.method_71639() == null) return null;
        try {
            RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
                    sourceTex, destTex, 0, 0, 0, 0, 0, sceneW, sceneH);
        } catch (Exception e) {
            // If the direct texture copy throws, LiquidGlassPrecompute.copyTexture copies between
            // the two color views instead.
            LiquidGlassPrecompute.get().copyTexture(main.method_71639(), sceneCopy.method_71639());
        }
        return sceneCopy.method_71639();
    }

    /**
     * Creates the copy on first use and resizes it only when the main target's size changes, for
     * example from 1920x1080 to 1280x720.
     */
    private void ensureSceneCopy(int width, int height) {
        if (sceneCopy == null) {
            sceneCopy = new class_6367("dorneno_glass_scene", width, height, false);
            sceneCopyWidth = width;
            sceneCopyHeight = height;
            return;
        }
        if (width != sceneCopyWidth || height != sceneCopyHeight) {
            sceneCopy.method_1234(width, height);
            sceneCopyWidth = width;
            sceneCopyHeight = height;
        }
    }

    /**
     * Zeroing the cached size as well means the next ensureSceneCopy starts fresh instead of
     * comparing against a freed target.
     */
    private void destroySceneCopy() {
        if (sceneCopy != null) {
            sceneCopy.method_1238();
            sceneCopy = null;
        }
        sceneCopyWidth = 0;
        sceneCopyHeight = 0;
    }

    /**
     * Draws one fullscreen quad into the main target's color with its depth view attached. The
     * scene copy is bound as Sampler0 and blur levels as Sampler1 to Sampler5.
     */
    private static void drawGlassPass(com.mojang.blaze3d.pipeline.RenderPipeline pipeline,
                                      String label,
                                      List<Integer> blurRadii,
                                      LiquidGlassUniforms uniforms,
                                      class_276 main,
                                      GpuTextureView sceneView) {
        GpuTextureView outColor = main.method_71639();
        GpuTextureView outDepth = main.method_71640();
        class_12137 sampler = RenderSystem.getSamplerCache()
                .method_75294(FilterMode.LINEAR);
        try (RenderPass renderPass = RenderSystem.getDevice()
                .createCommandEncoder()
                .createRenderPass(() -> label, outColor, OptionalInt.empty(),
                        outDepth, OptionalDouble.empty())) {
            renderPass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform("SamplerInfo", uniforms.getSamplerInfoBuffer());
            renderPass.setUniform("CustomUniforms", uniforms.getCustomUniformsBuffer());
            renderPass.setUniform("WidgetInfo", uniforms.getWidgetInfoBuffer());
            renderPass.setUniform("BgConfig", uniforms.getBgConfigBuffer());
            renderPass.bindTexture("Sampler0", sceneView, sampler);
            GpuBuffer quadVb = FullscreenQuad.get();
            RenderSystem.class_5590 quadIbInfo = FullscreenQuad.indexBuffer();
            // Six indices cover the quad's two triangles.
            GpuBuffer quadIb = quadIbInfo.method_68274(6);
            VertexFormat.class_5595 indexType = quadIbInfo.method_31924();
            renderPass.setVertexBuffer(0, quadVb);
            renderPass.setIndexBuffer(quadIb, indexType);
            // All five blur samplers get a texture even when fewer radii exist. For example, radii
            // [4, 12] bind Sampler1 to 4, Sampler2 to 12 and Sampler3 to Sampler5 to 4.
            for (int i = 0; i < 5; i++) {
                String samplerName = switch (i) {
                    case 0 -> "Sampler1";
                    case 1 -> "Sampler2";
                    case 2 -> "Sampler3";
                    case 3 -> "Sampler4";
                    default -> "Sampler5";
                };
                GpuTextureView tex;
                if (i < blurRadii.size()) {
                    int radius = blurRadii.get(i);
                    // A radius of zero or less samples the unblurred scene.
                    tex = radius <= 0 ? sceneView : LiquidGlassPrecompute.get().getBlurredViewForRadius(radius);
                } else if (!blurRadii.isEmpty()) {
                    int fallbackRadius = blurRadii.getFirst();
                    tex = fallbackRadius <= 0 ? sceneView : LiquidGlassPrecompute.get().getBlurredViewForRadius(fallbackRadius);
                } else {
                    tex = sceneView;
                }
                // A radius with no precomputed view also falls back to the plain scene.
                if (tex == null) tex = sceneView;
                renderPass.bindTexture(samplerName, tex, sampler);
            }
            renderPass.drawIndexed(0, 0, 6, 1);
        }
    }
}
