/*
 * Moves the client onto a given host and port. joinAsync may be called from any thread: it trims
 * the host and hands the work to the client thread through execute. There, if a world is loaded,
 * it shows a saving screen, disconnects, and queues the connect as a separate task so the
 * connection starts only after the disconnect. Each join uses a new LAN-type server entry named
 * after the branding wordmark plus " World".
 */
package dorneno.ddrx.client.cloudclient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;

/** Verbindet den Client mit {@code host:port}; eine laufende Welt wird vorher verlassen. */
public final class JoinServerConnector {
    private JoinServerConnector() {
    }

    public static void joinAsync(String ip, int port) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            DorneNo.LOGGER.warn("[DorneNo] Join requested but Minecraft client is not ready yet.");
            return;
        }
        // A null ip becomes an empty host, giving an address string such as ":25565".
        String host = ip == null ? "" : ip.trim();
        client.execute(() -> joinOnClientThread(client, host, port));
    }

    private static void joinOnClientThread(Minecraft client, String host, int port) {
        String addressString = host + ":" + port;
        DorneNo.LOGGER.info("[DorneNo] CloudClient join → {}", addressString);
        ServerAddress address = ServerAddress.parseString(addressString);
        ServerData serverData = new ServerData(Branding.wordmark() + " World", addressString, ServerData.Type.LAN);
        if (client.level != null) {
            client.gui.setScreen(new GenericMessageScreen(Component.translatable("menu.savingLevel")));
            client.disconnectFromWorld(Component.translatable("multiplayer.status.quitting"));
            // Queued rather than called directly, so the disconnect finishes before the new
            // connection begins.
            client.execute(() -> startConnecting(client, address, serverData));
            return;
        }
        startConnecting(client, address, serverData);
    }

    private static void startConnecting(Minecraft client, ServerAddress address, ServerData serverData) {
        // The current screen is the parent for cancel. When no screen is open, or only a message
        // screen is shown, a new title screen is used.
        ConnectScreen.startConnecting(
                client.gui.screen() != null && !(client.gui.screen() instanceof GenericMessageScreen)
                        ? client.gui.screen() : new TitleScreen(),
                client,
                address,
                serverData,
                false,
                null);
    }
}
