// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.StandInModLoader;

/** The client singleton. The start (net.minecraft.client.main.Main) creates it and drives its ticks and frames. */
public class Minecraft {
    private static Minecraft instance;
    /** The stand-in has no frame clock: a steady 60. */
    private static int fps = 60;

    public final File gameDirectory;
    public final Options options;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final ParticleEngine particleEngine;
    public final Font font;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final LevelExtractor levelExtractor;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    /** The open screen; Gui.setScreen keeps it equal to gui.screen(). */
    public Screen screen;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window;
    private final User user;
    private final TextureManager textureManager;
    private final SoundManager soundManager;
    private final LanguageManager languageManager;
    private final ResourceManager resourceManager;
    private final DebugScreenOverlay debugOverlay;
    private final PlayerSkinRenderCache playerSkinRenderCache;
    private final BlockColors blockColors = BlockColors.createDefault();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;

    /** Becomes the singleton; call on the thread that will run the game. */
    public Minecraft(File gameDirectory, String userName) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.user = new User(userName);
        this.window = new Window();
        this.options = new Options();
        this.mouseHandler = new MouseHandler();
        this.keyboardHandler = new KeyboardHandler();
        this.particleEngine = new ParticleEngine();
        this.resourceManager = new ResourceManager();
        this.languageManager = new LanguageManager(options.languageCode);
        this.textureManager = new TextureManager();
        this.soundManager = new SoundManager();
        this.font = new Font();
        this.gameRenderer = new GameRenderer();
        this.levelExtractor = new LevelExtractor();
        this.debugOverlay = new DebugScreenOverlay();
        this.playerSkinRenderCache = new PlayerSkinRenderCache();
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Always queued; the start runs the queue at the beginning of every tick. */
    public void execute(Runnable task) {
        // On the game thread Minecraft runs the task at once; here it always waits for the next
        // runAllTasks.
        tasks.add(task);
    }

    /** Runs the tasks queued so far; tasks they queue wait for the next call (called by the start each tick). */
    public void runAllTasks() {
        // Minecraft's loop polls until the queue is empty, so it also runs tasks queued meanwhile.
        for (int pending = tasks.size(); pending > 0; pending--) {
            tasks.poll().run();
        }
    }

    /**
     * Reloads the resources under the loading overlay: the reload listeners run on the game thread (the start's next
     * tick). The start's first load does not fade in; F3+T (the start's `reload`) fades in over the screen.
     */
    public CompletableFuture<Void> reloadResourcePacks(boolean fadeIn) {
        CompletableFuture<Void> reload = CompletableFuture.runAsync(StandInModLoader::reloadResources, this::execute);
        gui.setOverlay(new LoadingOverlay(reload, fadeIn));
        return reload;
    }

    /** One pass of the game loop's view part: mouse look, then the game renderer's frame (the start's `frame`). */
    public void runTick(boolean advanceGameTime) {
        mouseHandler.handleAccumulatedMovement();
        gameRenderer.render(getDeltaTracker(), advanceGameTime);
    }

    /** The game menu (Escape in a world); a minor pause opens it without the menu buttons. */
    public void pauseGame(boolean minorPause) {
        if (gui.screen() == null) {
            gui.setScreen(new PauseScreen(!minorPause));
        }
    }

    /** No glowing effect or spectator outlines in the stand-in. */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return false;
    }

    public Window getWindow() {
        return window;
    }

    public User getUser() {
        return user;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** The entry of the multiplayer server the connection is to; null in menus and singleplayer. */
    public ServerData getCurrentServer() {
        return connection == null ? null : connection.getServerData();
    }

    /** The server hosting the world the start joined with `join WORLD`; null for the plain `join` and in menus. */
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    /** Used by the start's `join WORLD`. */
    public void setSingleplayerServer(IntegratedServer server) {
        singleplayerServer = server;
    }

    public void disconnectFromWorld(Component reason) {
        singleplayerServer = null;
        level = null;
        player = null;
        gameMode = null;
        connection = null;
    }

    public boolean hasShiftDown() {
        return options.keyShift.isDown();
    }

    public int getFps() {
        // Minecraft reports the frames counted over the last second.
        return fps;
    }

    public DeltaTracker getDeltaTracker() {
        // Minecraft's tracker gives the elapsed fraction of the tick, between 0 and 1.
        return DeltaTracker.ONE;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public RenderTarget getMainRenderTarget() {
        return gameRenderer.mainRenderTarget();
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public PlayerSkinRenderCache playerSkinRenderCache() {
        return playerSkinRenderCache;
    }
}
