// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.neoforged.fml.loading.StandInModLoader;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Holds the main camera, a 1280x720 main target with dummy textures, and the extracted render state. A frame
 * draws no world; it extracts the GUI (HUD layers, screen, overlay, toasts) into a fresh GuiGraphicsExtractor.
 */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final TextureTarget mainRenderTarget =
            new TextureTarget("Main", 1280, 720, true, GpuFormat.RGBA8_UNORM);
    private final GameRenderState gameRenderState = new GameRenderState();
    private final CrossFrameResourcePool resourcePool = new CrossFrameResourcePool();
    private float fovModifier = 1.0f;
    private float oldFovModifier = 1.0f;
    private GuiGraphicsExtractor lastGui;

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    /** The state is refreshed from the camera and options on each call. */
    public GameRenderState gameRenderState() {
        Minecraft mc = Minecraft.getInstance();
        CameraRenderState camera = gameRenderState.levelRenderState.cameraRenderState;
        camera.initialized = mc != null && mc.player != null;
        camera.pos = mainCamera.position();
        camera.yRot = mainCamera.yRot();
        camera.xRot = mainCamera.xRot();
        if (mc != null) {
            gameRenderState.optionsRenderState.cameraType = mc.options.getCameraType();
        }
        return gameRenderState;
    }

    /** One frame: the world when in one, then the GUI. Screen drawing posts NeoForge's ScreenEvent.Render.Pre. */
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            renderLevel(deltaTracker);
        }
        Window window = mc.getWindow();
        GuiGraphicsExtractor gfx = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (mc.level != null) {
            StandInModLoader.renderGuiLayers(gfx, deltaTracker);
        }
        Screen screen = mc.gui.screen();
        int mouseX = (int) mc.mouseHandler.getScaledXPos(window);
        int mouseY = (int) mc.mouseHandler.getScaledYPos(window);
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, gfx, mouseX, mouseY, partialTick)).isCanceled()) {
            screen.extractRenderStateWithTooltipAndSubtitles(gfx, mouseX, mouseY, partialTick);
        }
        if (mc.gui.overlay() != null) {
            mc.gui.overlay().extractRenderState(gfx, mouseX, mouseY, partialTick);
        }
        mc.gui.toastManager().extractRenderState(gfx);
        lastGui = gfx;
    }

    /** The world pass: only the camera is set up (nothing is drawn). */
    public void renderLevel(DeltaTracker deltaTracker) {
        mainCamera.update(deltaTracker.getGameTimeDeltaPartialTick(true));
    }

    /** The GUI of the last frame (used by the start to print what it drew). */
    public GuiGraphicsExtractor lastGui() {
        return lastGui;
    }
}
