// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ArrayListDeque;
import org.joml.Matrix3x2f;

/** Chat history: messages shown in chat (newest first, stamped with the HUD tick) and lines the player sent. */
public class ChatComponent {
    /** Lines shown at once; closed chat shows only messages younger than MESSAGE_TICKS. */
    private static final int LINES = 10;
    private static final int MESSAGE_TICKS = 200;

    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final ArrayListDeque<String> recentChat = new ArrayListDeque<>();
    private int chatScrollbarPos;

    public void addClientSystemMessage(Component message) {
        addMessage(message, null, GuiMessageSource.SYSTEM_CLIENT, null);
    }

    public void addServerSystemMessage(Component message) {
        addMessage(message, null, GuiMessageSource.SYSTEM_SERVER, GuiMessageTag.system());
    }

    /** Every chat line ends up here. */
    private void addMessage(Component message, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag) {
        Minecraft mc = Minecraft.getInstance();
        // This list never shrinks, unlike the game's, which keeps only the newest 100 messages.
        allMessages.addFirst(new GuiMessage(mc != null ? mc.gui.hud.getGuiTicks() : 0, message));
    }

    /** Every message added so far, oldest first (used by the start's `chat`). */
    public List<Component> getMessages() {
        return allMessages.reversed().stream().map(GuiMessage::content).toList();
    }

    public ArrayListDeque<String> getRecentChat() {
        return recentChat;
    }

    /** Wheel scrolling while chat is open: positive goes up into older lines. */
    public void scrollChat(int lines) {
        chatScrollbarPos = Math.max(0, Math.min(Math.max(0, allMessages.size() - LINES), chatScrollbarPos + lines));
    }

    public void resetChatScroll() {
        chatScrollbarPos = 0;
    }

    /** The style under GUI x, y among the open chat's lines, laid out as extractRenderState draws them; else null. */
    public Style getClickedComponentStyleAt(double x, double y) {
        Minecraft mc = Minecraft.getInstance();
        Style[] hit = {null};
        int lineY = mc.getWindow().getGuiScaledHeight() - 40;
        for (int i = chatScrollbarPos; i < allMessages.size() && i < chatScrollbarPos + LINES; i++) {
            lineY -= mc.font.lineHeight;
            ActiveTextCollector.findElementUnderCursor(new GuiTextRenderState(mc.font, allMessages.get(i).content().getVisualOrderText(),
                    new Matrix3x2f(), 4, lineY, 0xFFFFFFFF, 0, true, true, null), (float) x, (float) y, style -> hit[0] = style);
        }
        return hit[0];
    }

    /**
     * The vanilla chat layer: up to ten lines stacked upward from 40 px above the bottom, newest at the bottom.
     * Closed, only messages younger than 200 ticks; open (focused), the scrolled history.
     */
    public void extractRenderState(GuiGraphicsExtractor gfx, int tickCount, boolean focused) {
        Minecraft mc = Minecraft.getInstance();
        int y = gfx.guiHeight() - 40;
        int shown = 0;
        for (int i = focused ? chatScrollbarPos : 0; i < allMessages.size() && shown < LINES; i++) {
            // Each message is one line, without the game's wrapping to chat width or fading.
            GuiMessage message = allMessages.get(i);
            if (!focused && tickCount - message.addedTime() >= MESSAGE_TICKS) {
                break;
            }
            y -= mc.font.lineHeight;
            gfx.fill(0, y, 320, y + mc.font.lineHeight, 0x80000000);
            gfx.text(mc.font, message.content(), 4, y, 0xFFFFFFFF, true);
            shown++;
        }
    }
}
