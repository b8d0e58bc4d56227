package dorneno.ddrx.client.navigation;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.WaypointEditorScreen;
import dorneno.ddrx.client.keybind.DorneNoKeybinds;
import dorneno.ddrx.client.module.ModuleKeyBind;

/**
 * Lifecycle for navigation and waypoints: update the waypoint scope, tick the
 * navigation state, watch the player for death, and handle the waypoint
 * command and keys.
 */
public final class NavigationService {
    private static boolean dead;
    // the player object seen last tick; a new one resets the death tracker
    private static Object lastPlayer;

    private NavigationService() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        WaypointStore.updateScope();
        NavigationState.tick();
        ModuleConfig cfg = ConfigManager.get().moduleConfig("waypoints");
        // With no player both trackers are cleared, so a new session starts from not dead.
        if (mc.player == null) {
            dead = false;
            lastPlayer = null;
            return;
        }
        // a new player object must not inherit the previous one's "dead" state
        if (mc.player != lastPlayer) {
            lastPlayer = mc.player;
            dead = false;
        }
        boolean nowDead = mc.player.isDeadOrDying();
        // while the module is off the death state is only tracked: no waypoint
        // is made and none is swept on revive
        if (cfg.enabled && nowDead && !dead && WaypointStore.available()) {
            Waypoint w = new Waypoint();
            w.name = "Last death";
            w.death = true;
            // The leading 0xFF byte makes both colors fully opaque.
            w.endColor = 0xFFAAAAAA;
            w.color = 0xFFAAAAAA;
            w.dimension = WaypointStore.dimension();
            w.x = mc.player.getBlockX();
            w.y = mc.player.getBlockY();
            w.z = mc.player.getBlockZ();
            // no death waypoint below the world's minimum height (the void);
            // a new death waypoint replaces any older ones
            if (cfg.extraBoolean("deathWaypoint", true) && mc.level != null
                    && w.y >= mc.level.getMinY()) {
                for (Waypoint old : WaypointStore.all()) {
                    // Removing while iterating assumes all() returns a list that is separate from
                    // the store.
                    if (old.death) WaypointStore.remove(old.id);
                }
                WaypointStore.put(w);
            }
            // the [Create Waypoint] click runs the waypoint command, which opens
            // a prefilled editor
            if (cfg.extraBoolean("deathChat", true)) {
                // Locale.ROOT keeps the decimal form parseable by the command; the greedy
                // dimension argument must come last.
                String command = String.format(Locale.ROOT, "/dorneno-waypoint %.0f %.0f %.0f %s",
                        w.x, w.y, w.z, w.dimension);
                MutableComponent message = Component.literal(String.format(Locale.ROOT, "Death: %.0f / %.0f / %.0f  ",
                        w.x, w.y, w.z)).withStyle(s -> s.withColor(0xBBBBBB));
                message.append(Component.literal("[Create Waypoint]").withStyle(s -> s.withColor(0x77DD88).withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand(command))));
                mc.gui.hud.getChat().addClientSystemMessage(message);
            }
        }
        // The tracker is updated even with the module off, so turning it on mid-death does not
        // make a waypoint.
        dead = nowDead;
        if (cfg.enabled && !nowDead) {
            // walking back within this radius of a death waypoint removes it
            int radius = cfg.extraInt("deathRadius", 15);
            for (Waypoint w : WaypointStore.currentDimension()) {
                // Sweeping runs only while alive, so the new death waypoint is not removed at once
                // by standing on it.
                if (w.death && NavigationState.horizontalDistance(w) <= radius) {
                    WaypointStore.remove(w.id);
                }
            }
        }

        if (DorneNoKeybinds.createWaypoint.consumeClick() && mc.gui.screen() == null && cfg.enabled) {
            mc.gui.setScreen(new WaypointEditorScreen(null, null, false));
        }
        // the direction key opens the editor in direction mode, unless the
        // module has its own key binding
        ModuleConfig gd = ConfigManager.get().moduleConfig("get_direction");
        if (DorneNoKeybinds.getDirection.consumeClick() && mc.gui.screen() == null && gd.enabled
                && !ModuleKeyBind.isBound(gd)) {
            mc.gui.setScreen(new WaypointEditorScreen(null, null, true));
        }
    }

    /** Registers /dorneno-waypoint, which opens a prefilled waypoint editor. */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("dorneno-waypoint")
                .then(Commands.argument("x", DoubleArgumentType.doubleArg(-30_000_000, 30_000_000))
                .then(Commands.argument("y", DoubleArgumentType.doubleArg(-30_000_000, 30_000_000))
                .then(Commands.argument("z", DoubleArgumentType.doubleArg(-30_000_000, 30_000_000))
                .then(Commands.argument("dimension", StringArgumentType.greedyString())
                .executes(ctx -> {
                    Waypoint w = new Waypoint();
                    w.name = "Last death";
                    w.endColor = 0xFFAAAAAA;
                    w.color = 0xFFAAAAAA;
                    w.x = DoubleArgumentType.getDouble(ctx, "x");
                    w.y = DoubleArgumentType.getDouble(ctx, "y");
                    w.z = DoubleArgumentType.getDouble(ctx, "z");
                    w.dimension = StringArgumentType.getString(ctx, "dimension");
                    // only a valid waypoint opens the editor
                    if (WaypointStore.valid(w)) {
                        // Opening the screen is queued on the client thread rather than done
                        // inside command execution.
                        Minecraft.getInstance().execute(() ->
                                Minecraft.getInstance().gui.setScreen(new WaypointEditorScreen(null, w, false)));
                    }
                    // The command succeeds even when the waypoint is invalid; it just opens
                    // nothing.
                    return 1;
                }))))));
    }
}
