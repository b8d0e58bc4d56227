// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A widget whose content scrolls vertically between 0 and maxScrollAmount(). */
public abstract class AbstractScrollArea extends AbstractWidget {
    private static final Identifier SCROLLER = Identifier.withDefaultNamespace("widget/scroller");
    private static final Identifier SCROLLER_BACKGROUND = Identifier.withDefaultNamespace("widget/scroller_background");
    private double scrollAmount;

    public AbstractScrollArea(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    protected abstract int contentHeight();

    public int maxScrollAmount() {
        return Math.max(0, contentHeight() - getHeight());
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(maxScrollAmount(), amount));
    }

    /** Track and thumb at the right edge, only when the content is taller than the area. */
    protected void extractScrollbar(GuiGraphicsExtractor gfx) {
        if (maxScrollAmount() <= 0) {
            return;
        }
        int x = getX() + getWidth() - 6;
        int thumb = Math.max(32, getHeight() * getHeight() / contentHeight());
        int thumbY = getY() + (int) (scrollAmount * (getHeight() - thumb) / maxScrollAmount());
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER_BACKGROUND, x, getY(), 6, getHeight());
        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER, x, thumbY, 6, thumb);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) {
            return false;
        }
        setScrollAmount(scrollAmount - scrollY * 10.0);
        return true;
    }
}
