// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ArrayListDeque;

/** Chat history: messages shown in chat (newest first, stamped with the HUD tick) and lines the player sent. */
public class ChatComponent {
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final ArrayListDeque<String> recentChat = new ArrayListDeque<>();

    public void addClientSystemMessage(Component message) {
        Minecraft mc = Minecraft.getInstance();
        allMessages.addFirst(new GuiMessage(mc != null ? mc.gui.hud.getGuiTicks() : 0, message));
    }

    /** Every message added so far, oldest first (used by the start's `chat`). */
    public List<Component> getMessages() {
        return allMessages.reversed().stream().map(GuiMessage::content).toList();
    }

    public ArrayListDeque<String> getRecentChat() {
        return recentChat;
    }
}
