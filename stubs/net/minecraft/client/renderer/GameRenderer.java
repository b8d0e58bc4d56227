// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/** Holds the main camera, a 1280x720 main target with dummy textures, and the extracted render state. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final TextureTarget mainRenderTarget =
            new TextureTarget("Main", 1280, 720, true, GpuFormat.RGBA8_UNORM);
    private final GameRenderState gameRenderState = new GameRenderState();
    private final CrossFrameResourcePool resourcePool = new CrossFrameResourcePool();
    private float fovModifier = 1.0f;
    private float oldFovModifier = 1.0f;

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
}
