// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer.chat;

/** The coloured bar left of a chat message and its log tag. */
public record GuiMessageTag(int indicatorColor, String logTag) {
    private static final GuiMessageTag SYSTEM = new GuiMessageTag(0xA0A0A0, null);

    public static GuiMessageTag system() {
        return SYSTEM;
    }
}
