// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorType;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Collects one frame of GUI drawing. Nothing is rendered: text draws are recorded as plain strings (see
 * drawnText()), fills, textures, sprites and items by what and where (see drawnShapes()).
 */
public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    // Both field names are read reflectively by the mod (FrostedGpu26).
    private final GuiRenderState guiRenderState;
    private final ScissorStack scissorStack = new ScissorStack();
    private final List<String> drawnText = new ArrayList<>();
    private final List<DrawnText> drawnTextAt = new ArrayList<>();

    private final List<DrawnShape> drawnShapes = new ArrayList<>();

    /** One text draw: the plain text, where it starts on screen (after the pose), its colour and shadow flag. */
    public record DrawnText(String text, int x, int y, int color, boolean shadow) {
    }

    /**
     * One shape draw: "fill", or the texture, sprite or item id drawn; its box on screen (after the pose) and
     * colour (-1 when the draw takes none).
     */
    public record DrawnShape(String what, int x1, int y1, int x2, int y2, int color) {
    }

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this(guiWidth, guiHeight, new GuiRenderState());
    }

    /** Extracts into the game's render state, which the GUI renderer then draws. */
    public GuiGraphicsExtractor(int guiWidth, int guiHeight, GuiRenderState guiRenderState) {
        this.guiRenderState = guiRenderState;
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

    /** Every text draw of this frame with its screen position, colour and shadow, in draw order. */
    public List<DrawnText> drawnTextAt() {
        return drawnTextAt;
    }

    /** Every fill, gradient, texture, sprite and item draw of this frame, in draw order. */
    public List<DrawnShape> drawnShapes() {
        return drawnShapes;
    }

    private void shape(String what, int x1, int y1, int x2, int y2, int color) {
        Vector2f from = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f to = pose.transformPosition(x2, y2, new Vector2f());
        drawnShapes.add(new DrawnShape(what, Math.round(Math.min(from.x, to.x)), Math.round(Math.min(from.y, to.y)),
                Math.round(Math.max(from.x, to.x)), Math.round(Math.max(from.y, to.y)), color));
    }

    private void record(String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawnTextAt.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), color, shadow));
    }

    /**
     * Scissors are kept on the stack, but no recorded draw is clipped by them, unlike vanilla,
     * which clips drawing to the top rectangle.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissorStack.push(new ScreenRectangle(x1, y1, x2 - x1, y2 - y1).transformMaxBounds(pose));
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        shape("fill", x1, y1, x2, y2, color);
    }

    /**
     * Only colorFrom is recorded; vanilla blends from colorFrom to colorTo.
     */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        shape("fill", x1, y1, x2, y2, colorFrom);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            record(text, x, y, color, shadow);
        }
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            record(text.getString(), x, y, color, shadow);
        }
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            record(Font.plain(text), x, y, color, shadow);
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
                     int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        shape(texture.toString(), x, y, x + width, y + height, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        shape(texture.toString(), x, y, x + width, y + height, color);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        shape(sprite.toString(), x, y, x + width, y + height, -1);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        shape(sprite.toString(), x, y, x + width, y + height, color);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            shape(stack.getItem().toString(), x, y, x + 16, y + 16, -1);
        }
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        item(stack, x, y);
    }

    /**
     * Draws nothing here; vanilla draws the stack count and durability bar.
     */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    /**
     * Shows nothing here, unlike vanilla, which shows the text as a tooltip.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
    }

    /** The item's name and its tooltip image, drawn at once (after the frame in vanilla) below and right of x, y. */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        text(font, Component.translatable(stack.getItem().getDescriptionId()), x + 12, y - 12, -1, true);
        stack.getTooltipImage().map(ClientTooltipComponent::create).ifPresent(image ->
                image.extractImage(font, x + 12, y - 2, image.getWidth(font), image.getHeight(font), this));
    }

    /**
     * Shows nothing here, unlike vanilla, which shows the lines as a tooltip.
     */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
    }

    /**
     * Ignored here; vanilla changes the cursor's shape.
     */
    public void requestCursor(CursorType cursor) {
    }

    public void nextStratum() {
    }

    public void blurBeforeThisStratum() {
        guiRenderState.blurBeforeThisStratum();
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
