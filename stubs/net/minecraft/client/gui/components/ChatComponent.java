// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ArrayListDeque;

/** Chat history: messages shown in chat and lines the player sent. */
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();
    private final ArrayListDeque<String> recentChat = new ArrayListDeque<>();

    public void addClientSystemMessage(Component message) {
        messages.add(message);
    }

    /** Every message added so far, oldest first. */
    public List<Component> getMessages() {
        return messages;
    }

    public ArrayListDeque<String> getRecentChat() {
        return recentChat;
    }
}
