/*
 * draws a compact row with a back arrow at the left edge, a forward chevron at the right edge and
 * a supplied label between them, and turns each click into one of two callbacks. a click picks its
 * direction from its x position and the shift key. each frame updates the hover animation, paints
 * a rounded panel inside the hover transform, then draws the arrows and the fitted label. the
 * label is fetched anew on every frame, so the caller owns the value and the widget only shows it.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.FitText;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

/**
 * thin row: {@code <} value {@code >}.
 *
 * a click on the left edge or any shift-click steps backward, any other click steps forward
 */
public final class ValueStepper extends AbstractWidget {
    /**
     * read on every frame, so the text follows whatever state the callbacks change.
     */
    private final Supplier<Component> labelSupplier;
    /**
     * run on a click outside the left zone made without shift.
     */
    private final Runnable forward;
    /**
     * run on a click inside the left zone, or on any click while shift is held.
     */
    private final Runnable backward;
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();
    /**
     * -1 means unset; rendering then derives the radius from the height, while any value of zero
     * or more set through cornerRadius is used as it is.
     */
    private int cornerRadius = -1;

    public ValueStepper(
        final int x,
        final int y,
        final int width,
        final int height,
        final Supplier<Component> labelSupplier,
        final Runnable forward,
        final Runnable backward
    ) {
        // the message starts empty and is replaced by the current label each time the widget is
        // drawn.
        super(x, y, width, height, Component.empty());
        this.labelSupplier = labelSupplier;
        this.forward = forward;
        this.backward = backward;
    }

    /**
     * returns this so it can be chained straight after the constructor.
     */
    public ValueStepper cornerRadius(final int radius) {
        this.cornerRadius = radius;
        return this;
    }

    @Override
    public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
        // an inactive stepper runs no press animation, plays no sound and calls neither callback.
        if (!this.active) {
            return;
        }

        this.hoverMotion.press();
        this.playDownSound(Minecraft.getInstance().getSoundManager());
        // the left edge of the row steps backward; shift forces the
        // backward direction on any click
        final int zone = Math.max(16, Math.min(28, this.width / 4));
        final double localX = event.x() - this.getX();
        final boolean back = localX < zone || Minecraft.getInstance().hasShiftDown();
        if (back) {
            this.backward.run();
        } else {
            this.forward.run();
        }
    }

    @Override
    protected void updateWidgetNarration(final NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }

    @Override
    protected void extractWidgetRenderState(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY, final float partialTick) {
        final boolean motion = UiMotion.uiMotionEnabled();
        this.hoverMotion.update(this.isHoveredOrFocused(), motion);
        final int x1 = this.getX();
        final int y1 = this.getY();
        final int x2 = x1 + this.width;
        final int y2 = y1 + this.height;
        // read after update so that this frame's hover state drives the brightening.
        final float hover = this.hoverMotion.progress();
        // with no explicit radius, a 20 px tall row gets max(3, 5) = 5 and an 8 px row gets 3.
        final int radius = this.cornerRadius >= 0 ? this.cornerRadius : Math.max(3, this.height / 4);
        int fill = this.active
            ? UiChrome.widgetFill(this.isHoveredOrFocused())
            : 0x6638424F;
        fill = WidgetHoverMotion.brightenOnHover(fill, hover);
        // the panel and content are drawn between push and pop so they move together; the flag
        // from the push is handed back so the pop matches it.
        final boolean pushed = this.hoverMotion.pushTransform(gfx, x1, y1, x2, y2, motion);
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, fill, 0x30D2DEEA, 1);
        this.drawContent(gfx);
        this.hoverMotion.popTransform(gfx, pushed);
    }

    private void drawContent(final GuiGraphicsExtractor gfx) {
        final int x1 = this.getX();
        final int y1 = this.getY();
        final int x2 = x1 + this.width;
        // arrows on the edges; the label is fitted into the space between them
        final int arrowSize = Math.max(8, Math.min(10, this.height - 8));
        final int arrowPad = 5;
        final int arrowColor = UiPalette.icon(this.active ? 0xB0C7CDD6 : 0x50C7CDD6);
        UiIcons.back(gfx, x1 + arrowPad, y1 + (this.height - arrowSize) / 2, arrowSize, arrowColor);
        UiIcons.chevronRight(gfx, x2 - arrowPad - arrowSize, y1 + (this.height - arrowSize) / 2, arrowSize, arrowColor);

        final Font font = Minecraft.getInstance().font;
        final Component label = DorneNoFonts.ui(this.labelSupplier.get());
        // stored as the widget message so the default narration reads the value now on screen.
        this.setMessage(label);
        final int textColor = this.active ? 0xFFFFFFFF : 0x80C7CDD6;
        // padding, arrow and a 3 px gap on each side: with 10 px arrows the label gets the width
        // minus 36, so 64 px on a 100 px row.
        final int inset = arrowPad + arrowSize + 3;
        FitText.drawCentered(gfx, font, label, x1 + inset, x2 - inset, y1 + this.height / 2.0F, textColor, true);
    }
}
