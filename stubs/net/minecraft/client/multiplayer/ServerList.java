// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;

/** The saved server list, kept in memory only. */
public class ServerList {
    private final List<ServerData> servers = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
    }

    public ServerData get(int index) {
        return servers.get(index);
    }

    public int size() {
        return servers.size();
    }

    public void swap(int first, int second) {
        Collections.swap(servers, first, second);
    }

    public void save() {
    }
}
