// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The stand-in world's connection: it holds the tab list, the level keys and the server's entry, and sends commands. */
public class ClientPacketListener {
    private final List<PlayerInfo> players;
    private final Set<ResourceKey<Level>> levels;

    private final ServerData serverData;
    /**
     * Until setCommandSender is called, sent commands are dropped; the game sends them to the
     * server.
     */
    private Consumer<String> commandSender = command -> { };

    public ClientPacketListener(List<PlayerInfo> players, Set<ResourceKey<Level>> levels) {
        this(players, levels, null);
    }

    /** serverData: the server list entry of a multiplayer server; null for the integrated server. */
    public ClientPacketListener(List<PlayerInfo> players, Set<ResourceKey<Level>> levels, ServerData serverData) {
        this.players = new CopyOnWriteArrayList<>(players);
        this.levels = Set.copyOf(levels);
        this.serverData = serverData;
    }

    /** Where sent commands go: the start's client commands first (as NeoForge patches the send), else the server's. */
    public void setCommandSender(Consumer<String> commandSender) {
        this.commandSender = commandSender;
    }

    /** A command (without the slash) sent as if the player typed it. */
    public void sendCommand(String command) {
        commandSender.accept(command);
    }

    public ServerData getServerData() {
        return serverData;
    }

    public Set<ResourceKey<Level>> levels() {
        return levels;
    }

    /** The players the server lists in the tab list. */
    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return players;
    }

    /** What a player-info update packet does when the server lists another player. */
    public void addPlayerInfo(PlayerInfo info) {
        players.add(info);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        for (PlayerInfo info : players) {
            if (info.getProfile().id().equals(id)) {
                return info;
            }
        }
        return null;
    }

    public PlayerInfo getPlayerInfoIgnoreCase(String name) {
        for (PlayerInfo info : players) {
            if (info.getProfile().name().equalsIgnoreCase(name)) {
                return info;
            }
        }
        return null;
    }
}
