// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.fml.loading;

import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SequencedMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ClientTooltipComponentManager;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * The stand-in's own mod loader (not a NeoForge class): finds @Mod classes on the classpath, constructs
 * them with a mod bus each, fires the startup events and keeps what they registered for the start.
 */
public final class StandInModLoader {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    private static final List<ModContainer> CONTAINERS = new ArrayList<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static final SequencedMap<Identifier, GuiLayer> GUI_LAYERS = new LinkedHashMap<>();
    private static final List<ResourceManagerReloadListener> RELOAD_LISTENERS = new ArrayList<>();

    private StandInModLoader() {}

    public static void loadMods() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<IEventBus> buses = new ArrayList<>();
        try {
            for (Map.Entry<String, String> mod : findModClasses().entrySet()) {
                // The mod id comes from the @Mod annotation and must match one of the fixed
                // ModList entries; any other id throws, whereas NeoForge builds its mod containers
                // from the mods.toml files.
                ModContainer container = ModList.get().getModContainerById(mod.getValue())
                    .orElseThrow(() -> new IllegalStateException("Unknown mod id " + mod.getValue()));
                IEventBus bus = BusBuilder.builder().build();
                construct(Class.forName(mod.getKey(), true, loader), bus, container);
                CONTAINERS.add(container);
                buses.add(bus);
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod constructor failed", e.getCause());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }

        // Vanilla HUD layers exist so mods can wrap them; only crosshair, hotbar, health, food bar, effects, sidebar, chat, tab list and F3 draw anything.
        GuiLayer none = (graphics, delta) -> {};
        GUI_LAYERS.put(VanillaGuiLayers.CROSSHAIR, (graphics, delta) -> Minecraft.getInstance().gui.hud.extractCrosshair(graphics, delta));
        GUI_LAYERS.put(Identifier.withDefaultNamespace("hotbar"), (graphics, delta) -> Minecraft.getInstance().gui.hud.extractItemHotbar(graphics, delta));
        GUI_LAYERS.put(Identifier.withDefaultNamespace("player_health"), (graphics, delta) -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.gui.hud.extractHearts(graphics, mc.player, graphics.guiWidth() / 2 - 91, graphics.guiHeight() - 39);
            }
        });
        GUI_LAYERS.put(Identifier.withDefaultNamespace("food_level"), (graphics, delta) -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.gui.hud.extractFood(graphics, mc.player, graphics.guiHeight() - 39, graphics.guiWidth() / 2 + 91);
            }
        });
        GUI_LAYERS.put(VanillaGuiLayers.EFFECTS, (graphics, delta) -> Minecraft.getInstance().gui.hud.extractEffects(graphics, delta));
        GUI_LAYERS.put(VanillaGuiLayers.SCOREBOARD_SIDEBAR, (graphics, delta) -> Minecraft.getInstance().gui.hud.extractScoreboardSidebar(graphics, delta));
        GUI_LAYERS.put(VanillaGuiLayers.CHAT, (graphics, delta) -> {
            Minecraft mc = Minecraft.getInstance();
            mc.gui.hud.getChat().extractRenderState(graphics, mc.gui.hud.getGuiTicks(), mc.gui.screen() instanceof ChatScreen);
        });
        GUI_LAYERS.put(Identifier.withDefaultNamespace("tab_list"), (graphics, delta) -> Minecraft.getInstance().gui.hud.extractTabList(graphics, delta));
        GUI_LAYERS.put(VanillaGuiLayers.DEBUG_OVERLAY, (graphics, delta) -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.getDebugOverlay().showDebugScreen()) {
                mc.getDebugOverlay().extractRenderState(graphics);
            }
        });

        List<Runnable> setupWork = new ArrayList<>();
        for (IEventBus bus : buses) {
            bus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        }
        for (IEventBus bus : buses) {
            bus.post(new RegisterGuiLayersEvent(GUI_LAYERS));
        }
        for (IEventBus bus : buses) {
            bus.post(new AddClientReloadListenersEvent(RELOAD_LISTENERS));
        }
        for (IEventBus bus : buses) {
            bus.post(new RegisterClientTooltipComponentFactoriesEvent(ClientTooltipComponentManager.FACTORIES));
        }
        for (IEventBus bus : buses) {
            bus.post(new FMLClientSetupEvent(setupWork));
        }
        setupWork.forEach(Runnable::run);
    }

    public static List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(KEY_MAPPINGS);
    }

    public static void renderGuiLayers(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (GuiLayer layer : GUI_LAYERS.values()) {
            layer.render(graphics, deltaTracker);
        }
    }

    public static void reloadResources() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }
        for (ResourceManagerReloadListener listener : RELOAD_LISTENERS) {
            listener.onResourceManagerReload(mc.getResourceManager());
        }
    }

    public static void registerClientCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    public static Optional<Screen> configScreen(Screen parent) {
        for (ModContainer container : CONTAINERS) {
            Optional<IConfigScreenFactory> factory = container.getExtensionPoint(IConfigScreenFactory.class);
            if (factory.isPresent()) {
                return Optional.ofNullable(factory.get().createScreen(container, parent));
            }
        }
        return Optional.empty();
    }

    /** Class name -> mod id of every client @Mod class in classpath folders and mod jars. */
    private static Map<String, String> findModClasses() throws IOException {
        Map<String, String> mods = new LinkedHashMap<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) {
                continue;
            }
            Path path = Path.of(entry);
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        readModClass(Files.readAllBytes(file), mods);
                    }
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    // Like NeoForge, only jars that are mod files are scanned.
                    if (jar.getEntry("META-INF/neoforge.mods.toml") == null) {
                        continue;
                    }
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry classEntry = entries.nextElement();
                        if (classEntry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(classEntry)) {
                                readModClass(in.readAllBytes(), mods);
                            }
                        }
                    }
                }
            }
        }
        return mods;
    }

    private static void readModClass(byte[] bytes, Map<String, String> mods) {
        // The ASM on the classpath (9.7.1) rejects class files newer than Java 24; the header
        // is all we read, so newer versions are read as 24.
        if (bytes.length > 8 && (((bytes[6] & 0xFF) << 8) | (bytes[7] & 0xFF)) > 68) {
            bytes = bytes.clone();
            bytes[6] = 0;
            bytes[7] = 68;
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (node.visibleAnnotations == null) {
            return;
        }
        for (AnnotationNode annotation : node.visibleAnnotations) {
            if (!annotation.desc.equals(MOD_DESCRIPTOR) || annotation.values == null) {
                continue;
            }
            String modId = null;
            boolean client = true;
            // ASM stores annotation values as alternating name and value entries, so i steps by
            // two; a @Mod without an explicit dist keeps client true, which matches the
            // annotation's default of both sides.
            for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                Object value = annotation.values.get(i + 1);
                switch ((String) annotation.values.get(i)) {
                    case "value" -> modId = (String) value;
                    // dist is a list of {descriptor, constant name} pairs
                    case "dist" -> client = ((List<?>) value).stream()
                        .anyMatch(dist -> ((String[]) dist)[1].equals(Dist.CLIENT.name()));
                    default -> {}
                }
            }
            if (modId != null && client) {
                mods.put(node.name.replace('/', '.'), modId);
            }
        }
    }

    /** Calls the first public constructor whose parameters are all IEventBus / ModContainer / Dist. */
    private static void construct(Class<?> modClass, IEventBus bus, ModContainer container) throws ReflectiveOperationException {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean usable = true;
            for (int i = 0; i < types.length && usable; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = bus;
                } else if (types[i] == ModContainer.class) {
                    args[i] = container;
                } else if (types[i] == Dist.class) {
                    args[i] = Dist.CLIENT;
                } else {
                    usable = false;
                }
            }
            if (usable) {
                // Only the first usable public constructor runs; the order of getConstructors is
                // unspecified, so a class with several matching constructors may get any of them.
                constructor.newInstance(args);
                return;
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no public constructor taking IEventBus/ModContainer/Dist");
    }
}
