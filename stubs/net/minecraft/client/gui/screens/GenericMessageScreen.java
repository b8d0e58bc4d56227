// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class GenericMessageScreen extends Screen {
    /**
     * The message is only the title and is never drawn, unlike vanilla.
     */
    public GenericMessageScreen(Component message) {
        super(message);
    }
}
