/*
 * Draws a rounded pill button with an optional icon and a label that can be recomputed every
 * frame, and runs one action on a mouse click or through activate. Builder-style setters configure
 * the accent, icon, corner radius and fill overrides after construction. Rendering picks colours
 * by precedence: inactive, then accent, then custom fill, then the themed default. The icon and
 * label are then laid out as one centred group inside the hover transform.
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
import dorneno.ddrx.client.ui.ThemedText;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

/** Pill button: subtle translucent fill, soft border, centred label. */
public final class PillButton extends AbstractWidget {
    private final Runnable action;
    private IconButton.IconPainter icon;
    private boolean accent;
    /**
     * When set, it replaces the message with its current value at the start of every render. The
     * supplier constructor leaves the message empty until the first frame.
     */
    private Supplier<String> dynamicLabel;

    /** Corner radius override; -1 = full pill. */
    private int cornerRadius = -1;
    /** Custom resting fill; 0 = default fill. */
    private int fillOverride;
    /**
     * Used only while fillOverride is non-zero. A resting fill of 0 cannot be chosen as an
     * override, because 0 means unset.
     */
    private int fillHoverOverride;
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();

    public PillButton(int x, int y, int w, int h, Component label, Runnable action) {
        super(x, y, w, h, label);
        this.action = action;
    }

    public PillButton(int x, int y, int w, int h, Supplier<String> dynamicLabel, Runnable action) {
        super(x, y, w, h, Component.empty());
        this.action = action;
        this.dynamicLabel = dynamicLabel;
    }

    public PillButton dynamicLabel(Supplier<String> supplier) {
        this.dynamicLabel = supplier;
        return this;
    }

    public PillButton accent(boolean on) {
        this.accent = on;
        return this;
    }

    public PillButton icon(IconButton.IconPainter glyph) {
        this.icon = glyph;
        return this;
    }

    /**
     * Same guard and press pulse as onClick, but without the click sound. This lets callers
     * trigger the button outside a mouse event.
     */
    public void activate() {
        if (!active) {
            return;
        }
        hoverMotion.press();
        action.run();
    }

    public PillButton cornerRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    public PillButton fillColors(int fill, int fillHover) {
        this.fillOverride = fill;
        this.fillHoverOverride = fillHover;
        return this;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (!active) {
            return;
        }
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
        if (dynamicLabel != null) {
            setMessage(Component.literal(dynamicLabel.get()));
        }
        boolean motion = UiMotion.uiMotionEnabled();
        hoverMotion.update(isHoveredOrFocused(), motion);
        int x1 = getX();
        int y1 = getY();
        int x2 = x1 + width;
        int y2 = y1 + height;
        // The default radius is half the height, giving fully round ends: a 20-high button gets
        // radius 10. Any value of 0 or more, including 0 for square corners, overrides it.
        int radius = cornerRadius >= 0 ? cornerRadius : height / 2;

        float hover = hoverMotion.progress();

        int fill;
        int border;
        if (!active) {
            fill = 0x1AFFFFFF;
            border = 0x1FFFFFFF;
        } else if (accent) {
            // Accented: vivid translucent blue.
            fill = isHoveredOrFocused() ? 0xE04A8CFF : 0xD0397AEE;
            border = 0x554A8CFF;
        } else if (fillOverride != 0) {
            fill = isHoveredOrFocused() ? fillHoverOverride : fillOverride;
            border = 0x55FFFFFF;
        } else {
            fill = UiChrome.widgetFill(isHoveredOrFocused());
            border = 0x30D2DEEA;
        }
        fill = WidgetHoverMotion.brightenOnHover(fill, hover);
        boolean pushed = hoverMotion.pushTransform(gfx, x1, y1, x2, y2, motion);
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, fill, border, 1);

        Font font = Minecraft.getInstance().font;
        Component label = accent ? DorneNoFonts.uiHeader(getMessage()) : DorneNoFonts.ui(getMessage());
        setMessage(label);
        int textWidth = font.width(label);
        int textColor = !active ? UiPalette.icon(0x80C7CDD6) : accent ? 0xFFFFFFFF : UiPalette.text();
        // The icon gets at most 14 px and leaves 4 px above and below. On a 20-high button it is
        // 12 px, followed by a 6 px gap.
        int iconSize = icon != null ? Math.min(14, height - 8) : 0;
        int iconGap = icon != null ? 6 : 0;
        int contentWidth = textWidth + iconSize + iconGap;
        // The icon and text are centred together: a 40 px label, a 12 px icon and a 6 px gap make
        // 58 px, so on a 100-wide button the group starts 21 px in.
        int contentX = x1 + (width - contentWidth) / 2;
        if (icon != null) {
            // floorDiv keeps the vertical centring consistent even when the icon is taller than
            // the button and the difference turns negative.
            icon.paint(gfx, contentX, y1 + Math.floorDiv(height - iconSize, 2), iconSize, textColor);
        }
        int labelX = contentX + iconSize + iconGap;
        // Vertically centres the font line, then nudges it down one pixel.
        int labelY = y1 + (height - font.lineHeight) / 2 + 1;
        // Copied into a local so the lambda below captures a value it can use.
        int labelColor = textColor;
        if (accent) {
            // Accented labels are drawn outside the theme's text styling.
            ThemedText.untouched(() -> gfx.text(font, label, labelX, labelY, labelColor, true));
        } else {
            // Non-accent labels follow the theme's text colour and its shadow setting, while
            // accented labels always draw white with a shadow.
            gfx.text(font, label, labelX, labelY, labelColor, UiPalette.textShadow());
        }
        hoverMotion.popTransform(gfx, pushed);
    }
}
