// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * One-line text input. While focused, typed characters are inserted at the cursor; Backspace,
 * Delete, Left, Right, Home and End edit/move. The responder hears every change of the value.
 */
public class EditBox extends AbstractWidget {
    private static final WidgetSprites SPRITES = new WidgetSprites(Identifier.withDefaultNamespace("widget/text_field"),
            Identifier.withDefaultNamespace("widget/text_field"), Identifier.withDefaultNamespace("widget/text_field_highlighted"),
            Identifier.withDefaultNamespace("widget/text_field_highlighted"));
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private Consumer<String> responder;
    private Component hint;
    private boolean bordered = true;
    private boolean textShadow = true;
    private int textColor = 0xFFE0E0E0;
    private int textY;
    private final List<TextFormatter> formatters = new ArrayList<>();

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        updateTextPosition();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        value = next;
        cursorPos = next.length();
        onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, maxLength);
            onValueChange();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public boolean isBordered() {
        return bordered;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
        updateTextPosition();
    }

    /** The text line: vertically centred in a bordered box, at the top of a borderless one. */
    protected void updateTextPosition() {
        textY = bordered ? getY() + (getHeight() - 8) / 2 : getY();
    }

    @Override
    public void setX(int x) {
        super.setX(x);
        updateTextPosition();
    }

    @Override
    public void setY(int y) {
        super.setY(y);
        updateTextPosition();
    }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        updateTextPosition();
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        updateTextPosition();
    }

    public void setTextShadow(boolean textShadow) {
        this.textShadow = textShadow;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void addFormatter(TextFormatter formatter) {
        formatters.add(formatter);
    }

    /** Inserts text at the cursor, cut to the space left under the max length. */
    public void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0 || text.isEmpty()) {
            return;
        }
        String insert = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        cursorPos += insert.length();
        onValueChange();
    }

    /** Deletes count chars from the cursor: negative is backwards (Backspace), positive forwards. */
    public void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) {
            return;
        }
        value = value.substring(0, from) + value.substring(to);
        cursorPos = from;
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        return isActive() && isFocused();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        int cp = event.codepoint();
        if (cp < 32 || cp == 127 || cp == '\u00a7') {
            return false;
        }
        insertText(Character.toString(cp));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only single-character moves and deletes are handled here, whereas the game also handles
        // Shift selection, Ctrl word jumps and the Ctrl+A, C, V and X clipboard keys.
        switch (event.key()) {
            case KEY_BACKSPACE -> deleteChars(-1);
            case KEY_DELETE -> deleteChars(1);
            case KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case KEY_HOME -> cursorPos = 0;
            case KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the clicked character (6 px per char, 4 px inset when bordered). */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int inset = bordered ? 4 : 0;
        // A fixed width per character is used, not the real glyph widths and scroll offset that
        // the game measures with the font.
        int chars = (int) ((event.x() - getX() - inset) / Font.CHAR_WIDTH);
        cursorPos = Math.max(0, Math.min(value.length(), chars));
    }

    /** Draws the field sprite when bordered, then the value (through the formatters) or, when empty, the hint. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITES.get(isActive(), isFocused()), getX(), getY(), getWidth(), getHeight());
        }
        int x = getX() + (bordered ? 4 : 0);
        if (value.isEmpty()) {
            if (hint != null && !isFocused()) {
                gfx.text(font, hint, x, textY, textColor, textShadow);
            }
            return;
        }
        // The whole value is drawn from the left edge with no cursor, selection highlight,
        // clipping or sideways scrolling, all of which the game draws.
        FormattedCharSequence shown = null;
        for (TextFormatter formatter : formatters) {
            shown = formatter.format(value, 0);
            if (shown != null) {
                break;
            }
        }
        if (shown != null) {
            gfx.text(font, shown, x, textY, textColor, textShadow);
        } else {
            gfx.text(font, value, x, textY, textColor, textShadow);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    @FunctionalInterface
    public interface TextFormatter {
        FormattedCharSequence format(String text, int firstCharPos);
    }
}
