// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.StandInKeyboard;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.StandInServerCommands;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import org.lwjgl.glfw.GLFW;

/**
 * The start: boots the client (singleton, mods, key mappings, title screen) and then obeys one text
 * command per line. Tests can boot in-process with {@link #boot(PrintStream)} and call {@link #handle(String)}.
 */
public final class Main {
    private static final String USAGE = "usage: tick N | frame | key NAME | command TEXT | config | click X Y [BUTTON] | drag X1 Y1 X2 Y2 | type TEXT"
            + " | reload | wait MS | look YAW PITCH"
            + " | keypress CODE | scroll X Y DELTA | join [WORLD] | leave | player NAME | hover X Y | screen | chat | quit";
    private static Main running;

    private final Minecraft mc;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    /** The vanilla commands of the server a joined world is connected to. */
    private final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    /** Keys pressed by `key`/`keypress` are let go after the next tick. */
    private final List<Runnable> releaseAfterTick = new ArrayList<>();
    private PrintStream out;

    private Main(PrintStream out) {
        this.out = out;
        mc = new Minecraft(FMLPaths.GAMEDIR.get().toFile(), LocalPlayer.NAME);
        StandInModLoader.loadMods();
        List<KeyMapping> all = new ArrayList<>(Arrays.asList(mc.options.keyMappings));
        all.addAll(StandInModLoader.keyMappings());
        mc.options.keyMappings = all.toArray(KeyMapping[]::new);
        mc.reloadResourcePacks(false);
        StandInModLoader.registerClientCommands(commands);
        StandInServerCommands.register(serverCommands);
        mc.gui.setScreen(new TitleScreen());
        while (mc.gui.overlay() != null) {
            // The loading overlay's frames, with the reload running on the game thread, until it has faded out.
            mc.runAllTasks();
            render();
            LockSupport.parkNanos(1_000_000_000L / mc.getFps());
        }
        out.println("ready");
    }

    /**
     * Launch arguments are ignored, unlike the real client's main, which parses options such as
     * the username and game directory. Here the game is driven by lines read from standard input.
     */
    public static void main(String[] args) throws IOException {
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
        System.exit(0);
    }

    /** Boots (once per JVM) and runs every line until `quit` or the end of input; end of input quits. */
    public static void run(BufferedReader in, PrintStream out) throws IOException {
        Main game = boot(out);
        String line;
        while ((line = in.readLine()) != null) {
            if (!game.handle(line)) {
                return;
            }
        }
        game.handle("quit");
    }

    /** The running game, booted on first call (mods load once per JVM); later calls only switch the output. */
    public static synchronized Main boot(PrintStream out) {
        if (running == null) {
            running = new Main(out);
        }
        running.out = out;
        return running;
    }

    /** Runs one command line; false after `quit`. Errors are printed, not thrown. */
    public boolean handle(String line) {
        String[] parts = line.trim().split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        String rest = line.stripLeading();
        try {
            switch (parts[0]) {
                case "" -> { }
                case "tick" -> {
                    int count = arg.isEmpty() ? 1 : Integer.parseInt(arg);
                    for (int i = 0; i < count; i++) {
                        tick();
                    }
                    render();
                    out.println("ticked " + count);
                }
                case "reload" -> {
                    mc.reloadResourcePacks(true);
                    render();
                    out.println("reloading resources");
                }
                case "wait" -> out.println("waited " + arg + " ms, " + waitFor(Long.parseLong(arg)) + " ticks");
                case "look" -> look(arg.split("\\s+"));
                case "frame" -> printFrame();
                case "key" -> pressKey(arg);
                case "command" -> runCommand(arg.startsWith("/") ? arg.substring(1) : arg);
                case "config" -> StandInModLoader.configScreen(mc.gui.screen()).ifPresentOrElse(screen -> {
                    mc.gui.setScreen(screen);
                    out.println("screen " + screen.getClass().getName());
                }, () -> out.println("no config screen"));
                case "click" -> click(arg.split("\\s+"));
                case "drag" -> drag(arg.split("\\s+"));
                case "type" -> typeText(rest.length() > 5 ? rest.substring(5) : "");
                case "keypress" -> keyPress(Integer.parseInt(arg));
                case "scroll" -> scroll(arg.split("\\s+"));
                case "join" -> join(arg);
                case "leave" -> leave();
                case "player" -> addPlayer(arg);
                case "hover" -> hover(arg.split("\\s+"));
                case "screen" -> printScreen();
                case "chat" -> mc.gui.hud.getChat().getMessages().forEach(message -> out.println("chat: " + message.getString()));
                case "quit" -> {
                    NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
                    out.println("bye");
                    return false;
                }
                default -> out.println(USAGE);
            }
        } catch (Exception e) {
            out.println("error: " + e);
            e.printStackTrace();
        }
        out.flush();
        return true;
    }

    private void tick() {
        mc.runAllTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (mc.gui.screen() != null) {
            mc.gui.screen().tick();
        }
        mc.gui.hud.tick();
        openScreensByKey();
        if (mc.gui.screen() == null && mc.player != null && mc.player.isDeadOrDying()) {
            // Vanilla: a dead player with no screen open gets the death screen.
            mc.gui.setScreen(new DeathScreen(null, false));
        }
        if (mc.gui.screen() == null && mc.player != null) {
            // Vanilla's key handling in a world; the stand-in has only the perspective key, attacking and mining.
            while (mc.options.keyTogglePerspective.consumeClick()) {
                mc.options.setCameraType(mc.options.getCameraType().cycle());
            }
            while (mc.options.keyAttack.consumeClick()) {
                if (mc.hitResult instanceof EntityHitResult hit) {
                    mc.gameMode.attack(mc.player, hit.getEntity());
                }
            }
            while (mc.options.keyUse.consumeClick()) {
                // The stand-in has no block or entity to use: only the held item is used.
                mc.gameMode.useItem(mc.player);
            }
            if (mc.options.keyAttack.isDown() && mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                // The stand-in's hit results carry no face.
                mc.gameMode.continueDestroyBlock(hit.getBlockPos(), Direction.UP);
            } else {
                mc.gameMode.stopDestroyBlock();
            }
        }
        if (mc.level != null) {
            mc.level.tickTime();
        }
        if (mc.player != null) {
            movePlayer(mc.player);
            // The server's player tick: the effects run down, then exhaustion takes saturation and food.
            mc.player.tickEffects();
            mc.player.getFoodData().tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        releaseAfterTick.forEach(Runnable::run);
        releaseAfterTick.clear();
    }

    /**
     * Walks on the ground: 0.2 blocks a tick (0.26 sprinting) along the player's facing. Blocks with a
     * collision shape stop the move along that axis; holding jump steps up onto a one-block ledge.
     */
    private void movePlayer(LocalPlayer player) {
        player.setOldPosAndRot();
        var o = mc.options;
        int forward = (o.keyUp.isDown() ? 1 : 0) - (o.keyDown.isDown() ? 1 : 0);
        int left = (o.keyLeft.isDown() ? 1 : 0) - (o.keyRight.isDown() ? 1 : 0);
        if (forward == 0 && left == 0) {
            return;
        }
        player.setSprinting(forward > 0 && o.keySprint.isDown());
        // Speeds are fixed, with no acceleration, friction or falling; vanilla walks about 0.216
        // and sprints about 0.281 blocks a tick. Diagonal input is scaled by 1/√2, so forward-left
        // walking at yaw 0 moves about 0.141 on each axis.
        double speed = (player.isSprinting() ? 0.26 : 0.2) / Math.sqrt(forward * forward + left * left);
        double yaw = Math.toRadians(player.getYRot());
        double dx = (left * Math.cos(yaw) - forward * Math.sin(yaw)) * speed;
        double dz = (forward * Math.cos(yaw) + left * Math.sin(yaw)) * speed;
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        // Holding jump lifts the feet a whole block in one tick. Vanilla instead jumps under
        // gravity, and steps up at most 0.6 blocks without jumping.
        if (o.keyJump.isDown() && !free(x + dx, y, z + dz) && free(x + dx, y + 1, z + dz)) {
            y += 1;
        }
        // Each axis is tried on its own, so a wall stops only the blocked part of the move and the
        // player slides along it.
        if (free(x + dx, y, z)) {
            x += dx;
        }
        if (free(x, y, z + dz)) {
            z += dz;
        }
        player.setPos(x, y, z);
    }

    /** Whether a player 0.6 wide and under two blocks tall fits with its feet at x, y, z. */
    private boolean free(double x, double y, double z) {
        for (int corner = 0; corner < 4; corner++) {
            for (int dy = 0; dy < 2; dy++) {
                BlockPos pos = BlockPos.containing(x + (corner % 2 == 0 ? -0.3 : 0.3), y + dy + 0.01, z + (corner < 2 ? -0.3 : 0.3));
                if (!mc.level.getBlockState(pos).getCollisionShape(mc.level, pos).isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The game loop in real time for ms milliseconds: a tick every 50 ms, frames in between; returns the ticks run. */
    private int waitFor(long ms) {
        long start = System.nanoTime();
        int ticks = 0;
        // Ticks run in real time at one per 50 ms. Ticks still owed when time runs out are run
        // after the loop, so the result is always ms / 50; for example, wait 120 gives 2.
        for (long elapsed = 0; elapsed < ms * 1_000_000L; elapsed = System.nanoTime() - start) {
            for (; ticks < elapsed / 50_000_000L; ticks++) {
                tick();
            }
            render();
            LockSupport.parkNanos(1_000_000_000L / mc.getFps());
        }
        for (; ticks < ms / 50; ticks++) {
            tick();
        }
        render();
        return ticks;
    }

    /** The grabbed mouse turns the player to YAW PITCH (degrees); the frame after it picks what is under the crosshair (a block with its colour and light). */
    private void look(String[] yawPitch) {
        if (mc.player == null || mc.gui.screen() != null) {
            out.println("not in a world with no screen");
            return;
        }
        double dx = (Float.parseFloat(yawPitch[0]) - mc.player.getYRot()) / 0.15;
        double dy = (Float.parseFloat(yawPitch[1]) - mc.player.getXRot()) / 0.15;
        mc.mouseHandler.onMove(mc.getWindow().handle(), mc.mouseHandler.xpos() + dx, mc.mouseHandler.ypos() + dy);
        render();
        String target = crosshairTarget();
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            // Tint layer 0 as the chunk mesher asks for it; -1 when the block is not tinted.
            int colour = mc.getBlockColors().getColor(mc.level.getBlockState(hit.getBlockPos()), mc.level, hit.getBlockPos(), 0);
            target += colour == -1 ? ", untinted" : String.format(", colour #%08X", colour);
            // The block light its top face is drawn with (sixteenths of a level, as the mesher packs it).
            target += String.format(", light above %.1f", (LevelRenderer.getLightCoords(mc.level, hit.getBlockPos().above()) & 0xFFFF) / 16.0);
        }
        out.println("looking " + mc.player.getYRot() + " " + mc.player.getXRot() + " at " + target);
    }

    /** What the crosshair is on: an entity's type or a block, with its block position. */
    private String crosshairTarget() {
        BlockPos pos;
        String what;
        if (mc.hitResult instanceof EntityHitResult hit) {
            pos = hit.getEntity().blockPosition();
            what = hit.getEntity().getType().toString();
        } else if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            pos = hit.getBlockPos();
            what = mc.level.getBlockState(pos).getBlock().toString();
        } else {
            return "nothing";
        }
        return what + " " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /** One frame of the game loop (HUD layers only in a world, then the open screen); returns what it drew. */
    private GuiGraphicsExtractor render() {
        mc.runTick(true);
        return mc.gameRenderer.lastGui();
    }

    /** Posts on the game bus; true when a listener cancelled it. */
    private static <E extends Event & ICancellableEvent> boolean post(E event) {
        NeoForge.EVENT_BUS.post(event);
        return event.isCanceled();
    }

    private void pressKey(String name) {
        KeyMapping mapping = mc.options.keyMapping(name);
        if (mapping == null) {
            out.println("unknown key " + name);
        } else if (mapping.press()) {
            releaseAfterTick.add(() -> mapping.setDown(false));
            out.println("pressed " + name);
        } else {
            out.println("key " + name + " is inactive while a screen is open");
        }
    }

    private void click(String[] xy) {
        double x = Double.parseDouble(xy[0]);
        double y = Double.parseDouble(xy[1]);
        moveMouse(x, y);
        Screen screen = mc.gui.screen();
        int button = xy.length > 2 ? Integer.parseInt(xy[2]) : GLFW.GLFW_MOUSE_BUTTON_LEFT;
        MouseButtonInfo info = new MouseButtonInfo(button, 0);
        if (screen == null && mc.player != null) {
            // In the world the button is held for one tick and a frame: attack (left) or use (right) what the last
            // frame showed under the crosshair.
            render();
            String target = crosshairTarget();
            int particles = mc.particleEngine.particles().size();
            StandInKeyboard.holdButton(button);
            mc.mouseHandler.onButton(mc.getWindow().handle(), info, GLFW.GLFW_PRESS);
            tick();
            render();
            mc.mouseHandler.onButton(mc.getWindow().handle(), info, GLFW.GLFW_RELEASE);
            StandInKeyboard.releaseButton(button);
            render();
            out.println("clicked button " + button + " in the world at " + target + ", "
                    + (mc.particleEngine.particles().size() - particles) + " particles made");
            return;
        }
        if (screen == null) {
            out.println("no screen");
            return;
        }
        mc.mouseHandler.onButton(mc.getWindow().handle(), info, GLFW.GLFW_PRESS);
        mc.mouseHandler.onButton(mc.getWindow().handle(), info, GLFW.GLFW_RELEASE);
        out.println("clicked " + (int) x + " " + (int) y + (button == GLFW.GLFW_MOUSE_BUTTON_LEFT ? "" : " button " + button));
    }

    /** Left button down at X1 Y1, the cursor moved to X2 Y2 in eight steps, then up. */
    private void drag(String[] coords) {
        double x1 = Double.parseDouble(coords[0]);
        double y1 = Double.parseDouble(coords[1]);
        double x2 = Double.parseDouble(coords[2]);
        double y2 = Double.parseDouble(coords[3]);
        if (mc.gui.screen() == null) {
            out.println("no screen");
            return;
        }
        double scale = mc.getWindow().getGuiScale();
        MouseButtonInfo left = new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0);
        moveMouse(x1, y1);
        mc.mouseHandler.onButton(mc.getWindow().handle(), left, GLFW.GLFW_PRESS);
        for (int step = 1; step <= 8; step++) {
            mc.mouseHandler.onMove(mc.getWindow().handle(), (x1 + (x2 - x1) * step / 8) * scale, (y1 + (y2 - y1) * step / 8) * scale);
            render();
        }
        mc.mouseHandler.onButton(mc.getWindow().handle(), left, GLFW.GLFW_RELEASE);
        out.println("dragged " + (int) x1 + " " + (int) y1 + " to " + (int) x2 + " " + (int) y2);
    }

    private void typeText(String text) {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            out.println("no screen");
            return;
        }
        text.codePoints().forEach(codepoint -> {
            CharacterEvent event = new CharacterEvent(codepoint, 0);
            if (!post(new ScreenEvent.CharacterTyped.Pre(screen, event))) {
                screen.charTyped(event);
            }
        });
        out.println("typed " + text.length());
    }

    /** To the screen if one is open, otherwise to the key mappings bound to the key and to GLFW (held for the next tick). */
    private void keyPress(int code) {
        Screen screen = mc.gui.screen();
        if (code == GLFW.GLFW_KEY_F11) {
            // Vanilla's fullscreen key (F11 by default) acts before screens and key mappings.
            mc.getWindow().toggleFullScreen();
            out.println("key " + code + " toggled fullscreen");
            return;
        }
        if (screen == null && code == GLFW.GLFW_KEY_F3) {
            // Vanilla's keyboard handler toggles the debug screen before the key mappings see F3.
            mc.getDebugOverlay().toggleOverlay();
            out.println("key " + code + " toggled the debug screen");
            return;
        }
        if (screen == null && code == GLFW.GLFW_KEY_ESCAPE && mc.level != null) {
            mc.pauseGame(false);
            out.println("key " + code + " paused the game");
            return;
        }
        if (screen == null) {
            InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
            KeyMapping.click(key);
            KeyMapping.set(key, true);
            StandInKeyboard.holdKey(code);
            releaseAfterTick.add(() -> {
                KeyMapping.set(key, false);
                StandInKeyboard.releaseKey(code);
            });
            out.println("key " + code + " to key mappings");
            return;
        }
        KeyEvent event = new KeyEvent(code, 0, 0);
        boolean handled = !post(new ScreenEvent.KeyPressed.Pre(screen, event)) && screen.keyPressed(event);
        if (!post(new ScreenEvent.KeyReleased.Pre(screen, event))) {
            screen.keyReleased(event);
        }
        out.println("key " + code + (handled ? " (handled)" : ""));
    }

    private void scroll(String[] xyDelta) {
        double x = Double.parseDouble(xyDelta[0]);
        double y = Double.parseDouble(xyDelta[1]);
        double delta = Double.parseDouble(xyDelta[2]);
        moveMouse(x, y);
        Screen screen = mc.gui.screen();
        if (screen == null && mc.player != null) {
            mc.mouseHandler.onScroll(mc.getWindow().handle(), 0.0, delta);
            out.println("scrolled " + delta + " in the world");
            return;
        }
        if (screen == null) {
            out.println("no screen");
            return;
        }
        boolean handled = !post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, 0.0, delta)) && screen.mouseScrolled(x, y, 0.0, delta);
        out.println("scrolled " + delta + (handled ? " (handled)" : ""));
    }

    /** GUI coordinates to window pixels. */
    private void moveMouse(double guiX, double guiY) {
        double scale = mc.getWindow().getGuiScale();
        mc.mouseHandler.setPosition(guiX * scale, guiY * scale);
    }

    /** A flat stand-in world; with a name, a singleplayer world in saves/WORLD hosted by an integrated server. */
    private void join(String world) {
        if (mc.level != null) {
            leave();
        }
        ClientLevel level = ClientLevel.flatWorld();
        LocalPlayer player = new LocalPlayer(level);
        level.addEntity(player);
        mc.level = level;
        mc.player = player;
        mc.gameMode = new MultiPlayerGameMode();
        if (!world.isEmpty()) {
            mc.setSingleplayerServer(new IntegratedServer(mc.gameDirectory.toPath().resolve("saves").resolve(world), world));
        }
        GameProfile profile = player.getGameProfile();
        // Without a world name: a multiplayer server typed in as "localhost" (Direct Connection's default name).
        mc.setConnection(new ClientPacketListener(List.of(new PlayerInfo(profile, 0)), Set.of(level.dimension()),
                world.isEmpty() ? new ServerData("Minecraft Server", "localhost", ServerData.Type.OTHER) : null));
        // Commands the player sends come back through handle and run in this process, where
        // vanilla sends them to the server as packets.
        mc.getConnection().setCommandSender(command -> handle("command " + command));
        mc.gui.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        out.println("joined flat world as " + profile.name() + (world.isEmpty() ? " on server localhost" : ""));
    }

    /** A client command when one matches; otherwise, in a world, the connected server runs it as the player. */
    private void runCommand(String command) throws CommandSyntaxException {
        int result;
        try {
            result = commands.execute(command, new CommandSourceStack());
        } catch (CommandSyntaxException e) {
            if (e.getCursor() > 0 || mc.getConnection() == null) {
                throw e;
            }
            result = serverCommands.execute(command, new CommandSourceStack());
        }
        out.println("command result " + result);
    }

    /** Vanilla's inventory and chat keys in a world with no screen open (a dead player gets the death screen). */
    private void openScreensByKey() {
        if (mc.gui.screen() != null || mc.player == null || mc.player.isDeadOrDying()) {
            return;
        }
        while (mc.options.keyInventory.consumeClick()) {
            mc.gui.setScreen(new InventoryScreen(mc.player));
        }
        while (mc.options.keyChat.consumeClick()) {
            mc.gui.setScreen(new ChatScreen(""));
        }
    }

    /** Another player joins the server: listed in the tab list and standing two blocks beside the local player. */
    private void addPlayer(String name) {
        if (mc.level == null) {
            out.println("not in a world");
            return;
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        mc.getConnection().addPlayerInfo(new PlayerInfo(profile, 0));
        AbstractClientPlayer other = new AbstractClientPlayer(mc.level, profile);
        other.setPos(mc.player.getX() + 2, mc.player.getY(), mc.player.getZ());
        other.setOldPosAndRot();
        out.println("player " + name + " joined");
    }

    /** The cursor moved to GUI X Y, nothing pressed. */
    private void hover(String[] xy) {
        moveMouse(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
        out.println("cursor at " + xy[0] + " " + xy[1]);
    }

    /** The frame's text, then the outline and geometry the world pass submitted, each name tag and glowing entity. */
    private void printFrame() {
        GuiGraphicsExtractor frame = render();
        frame.drawnText().forEach(text -> out.println("text: " + text));
        frame.drawnShapes().stream().filter(shape -> !shape.what().equals("fill"))
                .collect(Collectors.groupingBy(shape -> shape.what() + (shape.color() == -1 ? "" : String.format(" #%08X", shape.color())),
                        LinkedHashMap::new, Collectors.counting()))
                .forEach((what, count) -> out.println("drawn: " + what + " x" + count));
        if (mc.gameRenderer.lastOutline() != null) {
            out.println("block outline: " + mc.gameRenderer.lastOutline());
        }
        mc.gameRenderer.lastGeometry().forEach(submit -> out.println("geometry: " + submit.renderType() + " "
                + submit.buffer().vertexCount() + submit.buffer().colors().stream()
                        .map(color -> String.format(" #%06X", color & 0xFFFFFF)).distinct()
                        .collect(Collectors.joining())));
        mc.gameRenderer.lastOverlayShapes().forEach(shape -> out.println("overlay: " + shape.what() + " " + shape.x1() + " "
                + shape.y1() + " " + shape.x2() + " " + shape.y2() + " " + Integer.toHexString(shape.color())));
        if (mc.level == null) {
            return;
        }
        for (EntityRenderState state : mc.gameRenderer.gameRenderState().levelRenderState.entityRenderStates) {
            if (state.nameTag != null) {
                out.println("name tag: " + state.nameTag.getString());
            }
            if (state.appearsGlowing()) {
                out.println("glowing: " + state.entityType + String.format(" #%06X", state.outlineColor & 0xFFFFFF));
            }
        }
    }

    private void leave() {
        if (mc.level == null) {
            out.println("not in a world");
            return;
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.disconnectFromWorld(Component.literal("leave"));
        mc.gui.setScreen(new TitleScreen());
        out.println("left world");
    }

    private void printScreen() {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            out.println("screen none");
            return;
        }
        out.println("screen " + screen.getClass().getName());
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                out.println("widget " + widget.getClass().getSimpleName() + " \"" + widget.getMessage().getString() + "\" "
                        + widget.getX() + " " + widget.getY());
            } else {
                out.println("widget " + child.getClass().getSimpleName());
            }
        }
    }
}
