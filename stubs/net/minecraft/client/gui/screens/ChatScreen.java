// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/** The chat input line; typing goes into the focused input box. */
public class ChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setFocused(input);
    }

    @Override
    public void insertText(String text, boolean overwrite) {
        if (overwrite) {
            input.setValue(text);
        } else {
            input.insertText(text);
        }
    }

    /** The dark well behind the input line, then the widgets. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        gfx.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        super.extractRenderState(gfx, mouseX, mouseY, partialTick);
    }

    /** A left click on chat text with a click event runs it; else the widgets take the click. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Style style = event.button() == 0 ? minecraft.gui.hud.getChat().getClickedComponentStyleAt(event.x(), event.y()) : null;
        if (style != null && style.getClickEvent() != null) {
            defaultHandleGameClickEvent(style.getClickEvent(), minecraft, this);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Only the widgets' keys; the game also sends the line on Enter and walks the sent-message
     * history with Up and Down.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        return super.keyPressed(event);
    }

    /** The wheel scrolls the chat history: seven lines a notch, one with shift. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double delta = Math.max(-1.0, Math.min(1.0, scrollY));
        if (!minecraft.hasShiftDown()) {
            delta *= 7.0;
        }
        minecraft.gui.hud.getChat().scrollChat((int) delta);
        return true;
    }

    @Override
    public void removed() {
        minecraft.gui.hud.getChat().resetChatScroll();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
