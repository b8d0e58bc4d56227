// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.Component;

/** The server list page: a server list widget filled from the saved servers. */
public class JoinMultiplayerScreen extends Screen {
    private final Screen lastScreen;
    private ServerList servers;
    private ServerSelectionList serverSelectionList;

    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.translatable("multiplayer.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        if (servers == null) {
            servers = new ServerList(minecraft);
        }
        serverSelectionList = new ServerSelectionList(width, height - 96, 32);
        serverSelectionList.updateOnlineServers(servers);
        // Only the list is added; vanilla also adds join, direct connect, add, edit, delete and
        // refresh buttons.
        addRenderableWidget(serverSelectionList);
    }

    @Override
    protected void repositionElements() {
        serverSelectionList.setRectangle(width, height - 96, 0, 32);
    }

    public ServerList getServers() {
        return servers;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
