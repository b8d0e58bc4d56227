/*
 * Draws a button that runs its action on click and shows a panel with an icon drawn by a
 * caller-supplied IconPainter, with hover and press animation. The component passed as the tooltip
 * becomes the widget message, which is used for narration. The button is round by default;
 * square() switches to a rounded square and returns this, so it can be chained after construction.
 * When inactive, the button ignores clicks and draws with dimmed colors.
 */
package dorneno.ddrx.client.ui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

public final class IconButton extends AbstractWidget {
    private final IconPainter icon;
    private final Runnable action;
    private boolean round = true;
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();

    public IconButton(int x, int y, int size, Component tooltip, IconPainter icon, Runnable action) {
        super(x, y, size, size, tooltip);
        this.icon = icon;
        this.action = action;
    }

    public IconButton square() {
        round = false;
        return this;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (!active) {
            return;
        }
        // The press animation and sound happen before the action, so the feedback comes before
        // whatever the action does to the screen.
        hoverMotion.press();
        playDownSound(Minecraft.getInstance().getSoundManager());
        action.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        boolean motion = UiMotion.uiMotionEnabled();
        hoverMotion.update(isHoveredOrFocused(), motion);
        int x1 = getX();
        int y1 = getY();
        int x2 = x1 + width;
        int y2 = y1 + height;

        boolean pushed = hoverMotion.pushTransform(gfx, x1, y1, x2, y2, motion);
        drawPanel(gfx);
        paintIcon(gfx);
        hoverMotion.popTransform(gfx, pushed);
    }

    private void drawPanel(GuiGraphicsExtractor gfx) {
        int x1 = getX();
        int y1 = getY();
        int x2 = x1 + width;
        int y2 = y1 + height;
        // When round, the radius is half the height, giving a circle or pill. When square, it is a
        // quarter of the height with a floor of 4, so 20 gives 5 and 12 gives 4.
        int radius = round ? height / 2 : Math.max(4, height / 4);
        float hover = hoverMotion.progress();

        // An inactive button uses a fixed dim fill and border. An active one uses the hover/focus
        // colors, and the fill is then brightened by the hover progress.
        int fill = !active ? 0x6638424F
                : UiChrome.widgetFill(isHoveredOrFocused());
        int border = !active ? 0x22FFFFFF
                : isHoveredOrFocused() ? 0x55FFFFFF : 0x44FFFFFF;
        fill = WidgetHoverMotion.brightenOnHover(fill, hover);
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, fill, border, 1);
    }

    private void paintIcon(GuiGraphicsExtractor gfx) {
        int x1 = getX();
        int y1 = getY();
        // The icon is width minus 6, clamped to 10..16, so width 20 gives 14 and width 30 gives
        // 16. floorDiv keeps the centring right when the icon is wider than the button: width 8
        // gives a 10px icon at offset -1.
        int iconSize = Math.min(16, Math.max(10, width - 6));
        int iconX = x1 + Math.floorDiv(width - iconSize, 2);
        int iconY = y1 + Math.floorDiv(height - iconSize, 2);
        // Inactive icons use a dim translucent tint.
        int iconColor = active ? UiPalette.text() : UiPalette.icon(0x80C7CDD6);
        icon.paint(gfx, iconX, iconY, iconSize, iconColor);
    }

    @FunctionalInterface
    public interface IconPainter {
        void paint(GuiGraphicsExtractor gfx, int x, int y, int size, int color);
    }
}
