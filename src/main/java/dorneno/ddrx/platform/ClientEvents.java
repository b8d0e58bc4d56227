/*
 * connects the mod's client code to NeoForge. wire registers keybinds, hud layers, a reload
 * listener, a tooltip factory and setup work on the mod bus, then tick, connection, shutdown,
 * command and screen listeners on the game bus. screen render and input events pass through a
 * guard that runs at the lowest priority and may cancel them. the static helpers build in-game
 * keybinds, add render-event listeners, or queue hud layer wraps; wire applies those wraps only
 * when the layer registration event fires, so they must be queued before it.
 */
package dorneno.ddrx.platform;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.DorneNoClient;
import dorneno.ddrx.client.keybind.DorneNoKeybinds;
import dorneno.ddrx.client.module.impl.FoodStatsClientTooltip;
import dorneno.ddrx.client.module.impl.FoodStatsTooltip;
import dorneno.ddrx.client.safety.ScreenGuard;

/** client-only event wiring over the neoforge game/mod buses. */
public final class ClientEvents {
    private ClientEvents() {}

    /** neoforge's custom submitter for block-outline drawing. */
    @FunctionalInterface
    public interface BlockOutline {
        boolean draw(BlockOutlineRenderState state, SubmitNodeCollector collector, PoseStack poseStack, LevelRenderState levelState);
    }

    /** level-submit geometry hook. */
    @FunctionalInterface
    public interface GeometrySubmit {
        void submit(LevelRenderState levelState, SubmitNodeCollector collector, PoseStack poseStack);
    }

    /**
     * must run once during mod construction, while the mod bus still accepts listeners; the
     * container receives the settings screen extension point.
     */
    public static void wire(final IEventBus modBus, final ModContainer container) {
        // every mapping from DorneNoKeybinds.all() is registered, so a key left out of that list
        // cannot be bound.
        modBus.addListener(RegisterKeyMappingsEvent.class, event -> {
            for (final KeyMapping key : DorneNoKeybinds.all()) {
                event.register(key);
            }
        });

        // both layers draw above every other layer; the wraps queued through wrapHudLayer are
        // applied in the order they were added.
        modBus.addListener(RegisterGuiLayersEvent.class, event -> {
            event.registerAboveAll(DorneNo.id("hud"), DorneNoClient::renderHud);
            event.registerAboveAll(DorneNo.id("custom_chat"), DorneNoClient::renderChatHud);
            for (final LayerWrap wrap : LAYER_WRAPS) {
                try {
                    event.wrapLayer(wrap.layer(), wrap.wrapper());
                } catch (final RuntimeException e) {
                    // a missing layer id must not cost the mod its other
                    // hooks or the base layer registrations above
                    DorneNo.LOGGER.warn("[DorneNo] HUD layer {} not found, hook skipped", wrap.layer(), e);
                }
            }
        });

        // the lambda ignores the resource manager and only signals DorneNoClient that resources
        // reloaded.
        modBus.addListener(AddClientReloadListenersEvent.class, event ->
            event.addListener(
                DorneNo.id("render_reload"),
                (ResourceManagerReloadListener) manager -> DorneNoClient.onResourceReload()
            )
        );

        // Food tooltips: the image the item hook adds is drawn by its client component.
        modBus.addListener(RegisterClientTooltipComponentFactoriesEvent.class, event ->
            event.register(FoodStatsTooltip.class, FoodStatsClientTooltip::new));

        // enqueueWork defers client setup to the main thread instead of running it during the
        // parallel setup phase.
        modBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(DorneNoClient::onClientSetup));

        // from here on, the listeners go on the game-wide event bus instead of the mod bus.
        final var bus = NeoForge.EVENT_BUS;

        bus.addListener(RegisterClientCommandsEvent.class, event -> DorneNoClient.registerCommands(event.getDispatcher()));
        // the Pre tick maps to onTickStart and the Post tick to onTickEnd; false means neither
        // listener receives already cancelled events.
        bus.addListener(EventPriority.NORMAL, false, ClientTickEvent.Pre.class, event -> DorneNoClient.onTickStart());
        bus.addListener(EventPriority.NORMAL, false, ClientTickEvent.Post.class, event -> DorneNoClient.onTickEnd());
        // joining and leaving a server session map to onJoin and onLeave.
        bus.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> DorneNoClient.onJoin());
        bus.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> DorneNoClient.onLeave());
        bus.addListener(GameShuttingDownEvent.class, event -> DorneNoClient.onShutdown());

        // screen-guard: a broken third-party screen must not take the frame
        // loop down. LOWEST runs after the other listeners, so events they
        // already cancelled are left alone.
        bus.addListener(EventPriority.LOWEST, false, ScreenEvent.Render.Pre.class, e -> {
            // when the guard reports that it handled the frame, cancelling the Pre event skips the
            // screen's normal render for that frame.
            if (!e.isCanceled()
                && ScreenGuard.render(e.getScreen(), e.getGuiGraphics(), e.getMouseX(), e.getMouseY(), e.getPartialTick())) {
                e.setCanceled(true);
            }
        });
        // each input kind hands the screen's own handler to guard as the body, with the event's
        // arguments forwarded unchanged.
        bus.addListener(EventPriority.LOWEST, false, ScreenEvent.MouseButtonPressed.Pre.class, e ->
            guard(e, e.getScreen(), () -> e.getScreen().mouseClicked(e.getMouseButtonEvent(), e.isDoubleClick())));
        bus.addListener(EventPriority.LOWEST, false, ScreenEvent.MouseButtonReleased.Pre.class, e ->
            guard(e, e.getScreen(), () -> e.getScreen().mouseReleased(e.getMouseButtonEvent())));
        bus.addListener(EventPriority.LOWEST, false, ScreenEvent.MouseDragged.Pre.class, e ->
            guard(e, e.getScreen(), () -> e.getScreen().mouseDragged(e.getMouseButtonEvent(), e.getDragX(), e.getDragY())));
        bus.addListener(EventPriority.LOWEST, false, ScreenEvent.MouseScrolled.Pre.class, e ->
            guard(e, e.getScreen(), () -> e.getScreen().mouseScrolled(e.getMouseX(), e.getMouseY(), e.getScrollDeltaX(), e.getScrollDeltaY())));
        bus.addListener(EventPriority.LOWEST, false, ScreenEvent.KeyPressed.Pre.class, e ->
            guard(e, e.getScreen(), () -> e.getScreen().keyPressed(e.getKeyEvent())));
        bus.addListener(EventPriority.LOWEST, false, ScreenEvent.KeyReleased.Pre.class, e ->
            guard(e, e.getScreen(), () -> e.getScreen().keyReleased(e.getKeyEvent())));
        bus.addListener(EventPriority.LOWEST, false, ScreenEvent.CharacterTyped.Pre.class, e ->
            guard(e, e.getScreen(), () -> e.getScreen().charTyped(e.getCharacterEvent())));

        // settings screen entry for the mod list
        container.registerExtensionPoint(IConfigScreenFactory.class,
            (IConfigScreenFactory) (mc, parent) -> DorneNoClient.settingsScreen(parent));
    }

    /**
     * the body runs only inside ScreenGuard.input; when that returns true the event is cancelled
     * so the normal dispatch skips it, and an event already cancelled is left alone.
     */
    private static void guard(final ICancellableEvent event, final Screen screen, final BooleanSupplier body) {
        if (!event.isCanceled() && ScreenGuard.input(screen, body)) {
            event.setCanceled(true);
        }
    }

    /** a game-scoped, customizable keybind (toggle keys must not fire in menus). */
    public static KeyMapping inGameKey(final String name, final int key, final KeyMapping.Category category) {
        // KeyConflictContext.IN_GAME limits the mapping to play without an open screen, and KEYSYM
        // makes key a keyboard key code.
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, key, category);
    }

    /**
     * pairs a vanilla layer id with the function that builds its replacement from the original
     * layer.
     */
    private record LayerWrap(Identifier layer, UnaryOperator<GuiLayer> wrapper) {}

    /**
     * filled by wrapHudLayer and read only when the layer registration event fires; entries added
     * after that have no effect.
     */
    private static final List<LayerWrap> LAYER_WRAPS = new ArrayList<>();

    /** wrap a vanilla hud layer (e.g. the crosshair) at registration time. */
    public static void wrapHudLayer(final Identifier layer, final UnaryOperator<GuiLayer> wrapper) {
        LAYER_WRAPS.add(new LayerWrap(layer, wrapper));
    }

    /** draw a block outline through neoforge's custom submitter. */
    public static void onBlockOutline(final BlockOutline handler) {
        // each call adds one more listener, so a handler registered twice draws twice.
        NeoForge.EVENT_BUS.addListener(ExtractBlockOutlineRenderStateEvent.class, event ->
            event.addCustomRenderer(handler::draw));
    }

    /** runs on the level render state extraction event. */
    public static void afterLevelExtraction(final Runnable handler) {
        // the event itself is not passed on; the handler only learns that extraction happened.
        NeoForge.EVENT_BUS.addListener(ExtractLevelRenderStateEvent.class, event -> handler.run());
    }

    /** runs during the custom geometry submit. */
    public static void onSubmitGeometry(final GeometrySubmit handler) {
        // unpacks the event's level state, collector and pose stack into the GeometrySubmit
        // arguments.
        NeoForge.EVENT_BUS.addListener(SubmitCustomGeometryEvent.class, event ->
            handler.submit(event.getLevelRenderState(), event.getSubmitNodeCollector(), event.getPoseStack()));
    }
}
