// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

/**
 * The server of a singleplayer world (the start's `join WORLD`). It runs nothing: opening it to LAN only
 * remembers the port, which stays -1 until then.
 */
public class IntegratedServer extends MinecraftServer {
    private final Path worldDir;
    private final String levelName;
    private int publishedPort = -1;

    public IntegratedServer(Path worldDir, String levelName) {
        this.worldDir = worldDir;
        this.levelName = levelName;
    }

    @Override
    public WorldData getWorldData() {
        return () -> levelName;
    }

    public boolean isPublished() {
        // Port 0 counts as unpublished here; the game's check is above -1.
        return publishedPort > 0;
    }

    public boolean publishServer(MinecraftServer.MultiplayerScope scope, GameType gameType, boolean cheats, int port) {
        publishedPort = port;
        return true;
    }

    public int getPort() {
        return publishedPort;
    }

    /** The save folder; ROOT is the only resource the mod names. */
    public Path getWorldPath(LevelResource resource) {
        return worldDir;
    }
}
