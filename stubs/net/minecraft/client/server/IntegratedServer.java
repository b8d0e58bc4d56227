// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;

/** Never created: the stand-in has no singleplayer server (Minecraft.getSingleplayerServer() is null). */
public abstract class IntegratedServer extends MinecraftServer {
    public abstract boolean isPublished();

    public abstract boolean publishServer(MinecraftServer.MultiplayerScope scope, GameType gameType, boolean cheats, int port);

    public abstract int getPort();

    public abstract Path getWorldPath(LevelResource resource);
}
