// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.server;

import net.minecraft.world.level.storage.WorldData;

/** Only the type and what the client asks of it; the stand-in runs no server. */
public abstract class MinecraftServer {
    public abstract WorldData getWorldData();

    public enum MultiplayerScope {
        LAN
    }
}
