// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer.chat;

/** Where a chat message came from. */
public enum GuiMessageSource {
    SYSTEM_SERVER,
    SYSTEM_CLIENT
}
