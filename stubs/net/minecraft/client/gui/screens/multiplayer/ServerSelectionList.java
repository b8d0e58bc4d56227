// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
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
            // Only saved servers are listed; vanilla also appends a LAN header and any LAN servers
            // it finds.
            children().add(new OnlineServerEntry(servers.get(i)));
        }
    }

    public abstract static class Entry extends AbstractSelectionList.Entry<Entry> {
    }

    public static final class OnlineServerEntry extends Entry {
        private static final Identifier JOIN = Identifier.withDefaultNamespace("server_list/join");

        private final ServerData serverData;

        public OnlineServerEntry(ServerData serverData) {
            this.serverData = serverData;
        }

        /** Its name, and the join button over the icon while hovered. */
        @Override
        public void extractContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, boolean hovered, float partialTick) {
            gfx.text(Minecraft.getInstance().font, serverData.name, getX() + 35, getY() + 1, 0xFFFFFFFF, false);
            if (hovered) {
                gfx.blitSprite(RenderPipelines.GUI_TEXTURED, JOIN, getX(), getY(), 32, 32);
            }
        }

        public ServerData getServerData() {
            return serverData;
        }
    }
}
