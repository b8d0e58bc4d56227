// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorType;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

/**
 * Collects one frame of GUI drawing. Nothing is rendered: shape and texture draws are dropped,
 * text draws are recorded as plain strings (see drawnText()).
 */
public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    // Both field names are read reflectively by the mod (FrostedGpu26).
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final ScissorStack scissorStack = new ScissorStack();
    private final List<String> drawnText = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Plain text of every text draw of this frame, in draw order. */
    public List<String> drawnText() {
        return drawnText;
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissorStack.push(new ScreenRectangle(x1, y1, x2 - x1, y2 - y1).transformMaxBounds(pose));
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            drawnText.add(text);
        }
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            drawnText.add(text.getString());
        }
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            drawnText.add(Font.plain(text));
        }
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void fakeItem(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
    }

    public void requestCursor(CursorType cursor) {
    }

    public void nextStratum() {
    }

    public void blurBeforeThisStratum() {
    }

    /** Nested clip rectangles; each push is intersected with the one below it. */
    static final class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        ScreenRectangle push(ScreenRectangle rect) {
            ScreenRectangle top = stack.peekLast();
            if (top != null) {
                ScreenRectangle overlap = top.intersection(rect);
                rect = overlap != null ? overlap : new ScreenRectangle(rect.x(), rect.y(), 0, 0);
            }
            stack.addLast(rect);
            return rect;
        }

        ScreenRectangle pop() {
            if (stack.isEmpty()) {
                throw new IllegalStateException("Scissor stack underflow");
            }
            return stack.removeLast();
        }

        ScreenRectangle peek() {
            return stack.peekLast();
        }
    }
}
