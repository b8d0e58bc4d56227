/*
 * Shows a rounded slider whose inherited fraction `value` (0..1) maps to a range of min to max,
 * snapped to step. Presses and drags set the fraction from the mouse x inside an inset track.
 * applyValue then sends the snapped value to onChange, and updateMessage rebuilds the label
 * through the formatter. Its own dragging flag replaces the base drag handling: it is set by a
 * left press inside the bounds and cleared by the next release. Rendering draws the panel, the
 * fill up to the fraction, and the label fitted across the bar.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.function.DoubleConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.FitText;
import dorneno.ddrx.client.ui.SliderFill;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

public final class GlassSlider extends AbstractSliderButton {
    /**
     * The track is inset by this many pixels on each side, both for mouse mapping and for the fill
     * edge.
     */
    private static final int INSET = 4;
    private static final int MIN_VALUE_PAD = 28;

    private final double min;
    private final double max;
    private final double step;
    private final Function<Double, Component> formatter;
    private final DoubleConsumer onChange;
    private boolean dragging;
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();

    public GlassSlider(int x, int y, int width, int height, double min, double max, double step,
                       double initial, Function<Double, Component> formatter, DoubleConsumer onChange) {
        // The base class stores a 0..1 fraction, so the initial value is normalized before super.
        // The label is built only after the fields are set, because the formatter is still null
        // while super runs.
        super(x, y, width, height, Component.empty(), normalize(initial, min, max));
        this.min = min;
        this.max = max;
        this.step = step;
        this.formatter = formatter;
        this.onChange = onChange;
        updateMessage();
    }

    private static double normalize(double value, double min, double max) {
        // A min/max range that is empty or inverted maps to 0. Otherwise the result is clamped, so
        // with min 0 and max 10, the value 15 gives 1.0.
        return max <= min ? 0.0 : Math.max(0.0, Math.min(1.0, (value - min) / (max - min)));
    }

    private double currentValue() {
        // Only the reported value is snapped; the stored fraction stays continuous. The clamp is
        // needed because rounding can overshoot. With min 0, max 0.9 and step 0.5, a raw 0.9
        // rounds to 2 × 0.5 = 1.0 and is clamped back to 0.9.
        double raw = min + (max - min) * value;
        if (step > 0.0) {
            raw = Math.round(raw / step) * step;
        }
        return Math.max(min, Math.min(max, raw));
    }

    private void setValueFromMouse(double mouseX) {
        // With x 100 and width 108, the track runs from 104 to 204, so mouse x 154 gives 0.5. A
        // track with no width ignores the mouse.
        int trackLeft = getX() + INSET;
        int trackW = width - INSET * 2;
        if (trackW <= 0) {
            return;
        }
        double v = (mouseX - trackLeft) / trackW;
        this.value = Math.max(0.0, Math.min(1.0, v));
        // onChange fires on every press and drag move, even when the snapped value has not
        // changed.
        applyValue();
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        if (formatter != null) {
            setMessage(DorneNoFonts.ui(formatter.apply(currentValue())));
        }
    }

    @Override
    protected void applyValue() {
        if (onChange != null) {
            onChange.accept(currentValue());
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button inside the bounds starts a drag. Returning true claims the press.
        if (!active || event.button() != 0) {
            return false;
        }
        if (!isMouseOver(event.x(), event.y())) {
            return false;
        }
        this.dragging = true;
        setValueFromMouse(event.x());
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!active || event.button() != 0 || !this.dragging) {
            return false;
        }
        setValueFromMouse(event.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The release that ends this slider's own drag is consumed; any other release goes to the
        // base class.
        if (this.dragging) {
            this.dragging = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        boolean motion = UiMotion.uiMotionEnabled();
        // While dragging, the hover look stays even if the pointer leaves the bar.
        hoverMotion.update(isHoveredOrFocused() || dragging, motion);

        int x1 = getX();
        int y1 = getY();
        int x2 = x1 + width;
        int y2 = y1 + this.height;

        boolean pushed = hoverMotion.pushTransform(gfx, x1, y1, x2, y2, motion);

        Font font = Minecraft.getInstance().font;
        Component msg = getMessage();
        int textW = font.width(msg);
        int radius = this.height / 2;

        int fill = WidgetHoverMotion.brightenOnHover(0xC81A222C, hoverMotion.progress());
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, fill, 0x30D2DEEA, 1);

        // From 0.999 up, the fill is taken to the outer right edge so that no sliver is left under
        // the rounded end.
        int fillRight = x1 + INSET + (int) Math.round((width - INSET * 2) * value);
        if (value >= 0.999) {
            fillRight = x2;
        }
        SliderFill.draw(gfx, x1, y1, x2, y2, radius, fillRight, active);

        int textX = x2 - textW - Math.max(6, radius / 2 + 2);
        int height = this.height;
        int textY = y1 + Math.max(0, (height - font.lineHeight) / 2) + 1;
        // The label is fitted between the left radius and the right margin, centred on the bar's
        // middle.
        FitText.draw(gfx, font, msg, x1 + radius, x2 - Math.max(6, radius / 2 + 2),
                y1 + this.height / 2f, 0xFFFFFFFF, false, 1.0F);
        hoverMotion.popTransform(gfx, pushed);
    }
}
