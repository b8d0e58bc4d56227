// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

public class ServerSelectionList extends AbstractSelectionList<ServerSelectionList.Entry> {
    public ServerSelectionList(int width, int height, int y) {
        super(width, height, y, 36);
    }

    /** Replaces the rows with one entry per saved server, in list order. */
    public void updateOnlineServers(ServerList servers) {
        children().clear();
        for (int i = 0; i < servers.size(); i++) {
            children().add(new OnlineServerEntry(servers.get(i)));
        }
    }

    public abstract static class Entry {
    }

    public static final class OnlineServerEntry extends Entry {
        private final ServerData serverData;

        public OnlineServerEntry(ServerData serverData) {
            this.serverData = serverData;
        }

        public ServerData getServerData() {
            return serverData;
        }
    }
}
