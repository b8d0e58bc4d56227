// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.fml.loading.StandInModLoader;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Holds the main camera, a 1280x720 main target with dummy textures, and the extracted render state. A frame
 * draws no world; it extracts the GUI (HUD layers, screen, overlay, toasts) into a fresh GuiGraphicsExtractor,
 * which the GUI renderer then "draws".
 */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final TextureTarget mainRenderTarget =
            new TextureTarget("Main", 1280, 720, true, GpuFormat.RGBA8_UNORM);
    private final GameRenderState gameRenderState = new GameRenderState();
    private final CrossFrameResourcePool resourcePool = new CrossFrameResourcePool();
    private final LightmapRenderStateExtractor lightmap = new LightmapRenderStateExtractor();
    private final OverlayTexture overlayTexture = new OverlayTexture();
    private final FogRenderer fogRenderer = new FogRenderer();
    private final LivingEntityRenderer<LivingEntity, LivingEntityRenderState> livingRenderer = new LivingEntityRenderer<>() {
    };
    private float fogEnd;
    private float fovModifier = 1.0f;
    private float oldFovModifier = 1.0f;
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final GuiRenderer guiRenderer = new GuiRenderer(guiRenderState);
    private GuiGraphicsExtractor lastGui;
    private List<GuiGraphicsExtractor.DrawnShape> lastOverlayShapes = List.of();
    private String lastOutline;
    private List<SubmitNodeCollector.Submit> lastGeometry = List.of();

    public Camera mainCamera() {
        return mainCamera;
    }

    public OverlayTexture overlayTexture() {
        return overlayTexture;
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
        lastOutline = null;
        lastGeometry = List.of();
        if (mc.level != null) {
            renderLevel(deltaTracker);
        }
        Window window = mc.getWindow();
        GuiGraphicsExtractor gfx = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight(), guiRenderState);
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
        lastOverlayShapes = List.of();
        if (mc.gui.overlay() != null) {
            int from = gfx.drawnShapes().size();
            mc.gui.overlay().extractRenderState(gfx, mouseX, mouseY, partialTick);
            lastOverlayShapes = List.copyOf(gfx.drawnShapes().subList(from, gfx.drawnShapes().size()));
        }
        mc.gui.toastManager().extractRenderState(gfx);
        guiRenderer.render(null);
        lastGui = gfx;
    }

    /** The menu background blur of the main target; the GUI renderer runs it at the frame's blur split. */
    public void processBlurEffect() {
    }

    /**
     * The world pass, as NeoForge sees it (nothing is drawn): camera, fog, the block the player looks at,
     * the render states of the visible entities, then the level events with the block outline and custom geometry
     * submits.
     */
    public void renderLevel(DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        mainCamera.update(deltaTracker.getGameTimeDeltaPartialTick(true));
        fogEnd = fogRenderer.setupFog(mc.options.getEffectiveRenderDistance(), deltaTracker.getGameTimeDeltaPartialTick(true));
        lightmap.extract(gameRenderState.lightmapRenderState, deltaTracker.getGameTimeDeltaPartialTick(true));
        if (mc.player != null) {
            Vec3 eye = mc.player.getEyePosition();
            Vec3 view = mc.player.getViewVector(1f);
            // This uses collision shapes and a fixed 4.5 reach, while vanilla picks against
            // outline shapes with the player's block interaction range.
            mc.hitResult = mc.level.clip(new ClipContext(eye, eye.add(view.scale(4.5)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            // An entity within reach and in front of the block wins, as in vanilla's pick.
            double reach = mc.hitResult.getType() == HitResult.Type.MISS ? mc.player.entityInteractionRange()
                    : Math.min(mc.player.entityInteractionRange(), mc.hitResult.getLocation().distanceTo(eye));
            EntityHitResult entity = ProjectileUtil.getEntityHitResult(mc.player, eye, eye.add(view.scale(reach)),
                    mc.player.getBoundingBox().expandTowards(view.scale(reach)).inflate(1.0),
                    e -> !e.isSpectator() && e.isPickable(), reach * reach);
            if (entity != null) {
                mc.hitResult = entity;
            }
        }
        LevelRenderState levelState = gameRenderState().levelRenderState;
        levelState.entityRenderStates.clear();
        // Every living entity gets a state here, with no frustum culling and no other entity
        // types, while vanilla culls and extracts every type.
        for (Entity entity : mc.level.entitiesForRendering()) {
            // The camera's own player is seen only in third person.
            if (entity instanceof LivingEntity living && (entity != mc.player || !mc.options.getCameraType().isFirstPerson())) {
                LivingEntityRenderState state = new LivingEntityRenderState();
                livingRenderer.extractRenderState(living, state, deltaTracker.getGameTimeDeltaPartialTick(true));
                levelState.entityRenderStates.add(state);
            }
        }
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent());
        SubmitNodeCollector collector = new SubmitNodeCollector();
        PoseStack poseStack = new PoseStack();
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.getBlockPos();
            BlockOutlineRenderState outline = new BlockOutlineRenderState(pos,
                    mc.level.getBlockState(pos).getShape(mc.level, pos, CollisionContext.of(mc.player)));
            ExtractBlockOutlineRenderStateEvent event = NeoForge.EVENT_BUS.post(new ExtractBlockOutlineRenderStateEvent());
            lastOutline = pos.getX() + " " + pos.getY() + " " + pos.getZ() + " vanilla";
            for (var renderer : event.getCustomRenderers()) {
                if (renderer.render(outline, collector, poseStack, levelState)) {
                    lastOutline = pos.getX() + " " + pos.getY() + " " + pos.getZ() + " by a mod renderer";
                    break;
                }
            }
        }
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(levelState, collector, poseStack));
        lastGeometry = collector.submits();
    }

    /** Where the fog of the last world frame ended, in blocks (the stand-in's view of the fog uniform). */
    public float lastFogEnd() {
        return fogEnd;
    }

    /** The block outline of the last frame: the block and who drew it (a mod's renderer or vanilla); null when none. */
    public String lastOutline() {
        return lastOutline;
    }

    /** The custom geometry the last frame's world pass submitted (outline and level events); empty when none. */
    public List<SubmitNodeCollector.Submit> lastGeometry() {
        return lastGeometry;
    }

    /** What the overlay (the loading screen) drew in the last frame; empty when none was up. */
    public List<GuiGraphicsExtractor.DrawnShape> lastOverlayShapes() {
        return lastOverlayShapes;
    }

    /** The GUI of the last frame (used by the start to print what it drew). */
    public GuiGraphicsExtractor lastGui() {
        return lastGui;
    }
}
