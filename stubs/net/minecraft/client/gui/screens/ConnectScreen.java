// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/**
 * "Connecting..." page. There is no network in the stand-in, so it only shows where it would connect and can be
 * cancelled.
 */
public class ConnectScreen extends Screen {
    private final Screen parent;
    private final ServerAddress address;

    private ConnectScreen(Screen parent, ServerAddress address) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
        this.address = address;
    }

    public ServerAddress address() {
        return address;
    }

    /** transferState: vanilla's server-transfer data; the mod passes null. */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
                                       boolean quickPlay, Object transferState) {
        minecraft.gui.setScreen(new ConnectScreen(parent, address));
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
