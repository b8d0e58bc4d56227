/*
 * Draws an on/off switch whose knob glides between the track ends while the track colour blends
 * with the knob's position. Left clicks inside the bounds flip the value and notify the listener,
 * while setValueQuietly changes it without notifying. Each frame, the knob position is stored in
 * MotionMemory under the switch's bounds. On its first frame, a switch recalls that stored
 * position, so a rebuilt menu resumes the knob where it was rather than jumping.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.MotionMemory;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

/**
 * A toggle switch whose knob glides between the off and on ends while the track blends between
 * the off and on colours. Each switch remembers its knob position across menu rebuilds.
 */
public final class ToggleSwitch extends AbstractWidget {
    // Track colours, kept theme-independent.
    private static final int OFF_FILL = 0xE0454F5C;
    private static final int OFF_FILL_HOVER = 0xF0566170;
    private static final int ON_FILL = 0xE0397AEE;
    private static final int ON_FILL_HOVER = 0xF03E8CFF;
    private static final int OFF_BORDER = 0x55FFFFFF;
    private static final int ON_BORDER = 0x66FFFFFF;

    /**
     * The logical state. knobPos trails it visually and is set toward it every frame.
     */
    private boolean value;
    private final Consumer<Boolean> onChange;
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();
    private final AnimFloat knobPos = new AnimFloat(0.0f);
    /** Corner radius override; -1 = pill. */
    private int cornerRadius = -1;
    /**
     * Ensures the MotionMemory lookup happens only once, on the first rendered frame.
     */
    private boolean knobRestored;

    public ToggleSwitch(int x, int y, int w, int h, boolean initial, Consumer<Boolean> onChange) {
        super(x, y, w, h, Component.empty());
        this.value = initial;
        this.onChange = onChange;
        // Starts the knob at the resting end for the initial value, so no slide plays on open
        // unless a remembered position replaces it.
        knobPos.snap(initial ? 1.0f : 0.0f);
    }

    /** Sets the switch's state without firing {@link #onChange}. */
    public void setValueQuietly(boolean v) {
        this.value = v;
        // Snaps instead of animating, so an outside state change does not look like a user toggle.
        knobPos.snap(v ? 1.0f : 0.0f);
    }

    public ToggleSwitch cornerRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks inside the switch toggle it.
        if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        // Returns true to consume the left click. Other buttons and clicks outside the bounds are
        // passed on by returning false.
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (!active) {
            return;
        }
        value = !value;
        // Only the target changes here; the render loop moves the knob toward it.
        knobPos.setTarget(value ? 1.0f : 0.0f);
        hoverMotion.press();
        playDownSound(Minecraft.getInstance().getSoundManager());
        onChange.accept(value);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        boolean motion = UiMotion.uiMotionEnabled();
        hoverMotion.update(isHoveredOrFocused(), motion);
        if (!knobRestored) {
            knobRestored = true;
            // A position is recalled only when motion is on and the stored entry holds exactly one
            // value. Otherwise the constructor's snapped position stays.
            float[] prev = motion
                    ? MotionMemory.recall("knob", getX(), getY(), getX() + width, getY() + height) : null;
            if (prev != null && prev.length == 1) {
                knobPos.snap(prev[0]);
            }
        }
        knobPos.setTarget(value ? 1.0f : 0.0f);
        // With motion off, the knob jumps straight to its end every frame, ignoring any recalled
        // position.
        if (!motion) {
            knobPos.snap(value ? 1.0f : 0.0f);
        } else {
            knobPos.tick(UiMotion.TOGGLE_SPEED);
        }
        // Stored every frame under the current bounds, so the next switch built at the same
        // rectangle can pick up this position.
        MotionMemory.remember("knob", getX(), getY(), getX() + width, getY() + height, knobPos.get());

        int x1 = getX();
        int y1 = getY();
        int x2 = x1 + width;
        int y2 = y1 + height;
        float hover = hoverMotion.progress();

        int radius = cornerRadius >= 0 ? cornerRadius : height / 2;

        int trackColor;
        int borderColor;
        if (!active) {
            trackColor = 0x6610141A;
            borderColor = 0x33FFFFFF;
        } else {
            // The fill blends between the off and on colours as the knob travels.
            float k = UiMotion.smoothStep(knobPos.get());
            boolean hot = isHoveredOrFocused();
            trackColor = ColorUtil.lerpArgb(hot ? OFF_FILL_HOVER : OFF_FILL, hot ? ON_FILL_HOVER : ON_FILL, k);
            borderColor = ColorUtil.lerpArgb(OFF_BORDER, ON_BORDER, k);
        }
        trackColor = WidgetHoverMotion.brightenOnHover(trackColor, hover);

        boolean pushed = hoverMotion.pushTransform(gfx, x1, y1, x2, y2, motion);
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, trackColor, borderColor, 1);

        // Knob geometry scales with height: a 16-high switch gets 3 px padding and a 10 px knob.
        // On a 30-wide track, that puts the off end at x1+3 and the on end at x1+17.
        int knobPad = Math.max(2, height / 5);
        int knobSize = Math.max(6, height - knobPad * 2);
        int offX = x1 + knobPad;
        int onX = x2 - knobPad - knobSize;
        float t = knobPos.get();
        int knobY = y1 + (height - knobSize) / 2;
        int knobColor = active ? 0xFFFFFFFF : 0x90C7CDD6;
        gfx.pose().pushMatrix();
        // The knob is drawn at the off position and shifted by a fractional translation, so t =
        // 0.5 on that track moves it 7 px and it can land between whole pixels.
        gfx.pose().translate((onX - offX) * t, 0.0f);
        MenuChromeRenderer.knob(gfx, offX, knobY, offX + knobSize, knobY + knobSize, knobColor);
        gfx.pose().popMatrix();
        hoverMotion.popTransform(gfx, pushed);
    }
}
