/*
 * Draws a row of equal-width icon segments inside one pill, each running its own action when
 * clicked, with animated hover highlights, press pulses and a caption for the hovered segment.
 * segmentAt maps a mouse x to a segment index and is shared by click handling and rendering.
 * Per-segment hover and press values live in parallel arrays that are eased every frame.
 * captionIndex keeps the last hovered segment, so its caption can fade out after the mouse leaves.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.ThemedText;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * A navigation dock: a pill holding one icon segment per entry. Hover highlights the target
 * segment, a press pulses it, and the segment's caption fades in below (or above) the pill.
 */
public final class SegmentedNav extends AbstractWidget {
    /** One segment's glyph, label (its caption) and destination. */
    public record Segment(Component label, IconButton.IconPainter icon, Runnable action) {}

    /**
     * Copied at construction, so later changes to the caller's list do not affect the indices used
     * by the animation arrays.
     */
    private final List<Segment> segments;
    private final int segmentWidth;
    /**
     * Eased hover level per segment, from 0 to 1, indexed like segments.
     */
    private final float[] hover;
    /**
     * Press pulse per segment: set to 1 on click and decayed toward 0 each frame.
     */
    private final float[] press;
    private int hoveredIndex = -1;
    /** Segment whose caption is shown; kept while the caption fades out after the hover ends. */
    private int captionIndex = -1;
    private boolean captionAbove;

    public SegmentedNav(int x, int y, int segmentWidth, int height, List<Segment> segments) {
        // An empty segment list still reserves one segment's width, so the widget never has zero
        // width. The arrays stay empty and every lookup returns -1.
        super(x, y, segmentWidth * Math.max(1, segments.size()), height, Component.empty());
        this.segments = List.copyOf(segments);
        this.segmentWidth = segmentWidth;
        this.hover = new float[this.segments.size()];
        this.press = new float[this.segments.size()];
    }

    /** Shows the caption above the pill instead of below it. */
    public SegmentedNav captionAbove(boolean on) {
        this.captionAbove = on;
        return this;
    }

    /** Total pixel width for a nav of {@code segments} segments at the given segment width. */
    public static int widthFor(int segmentWidth, int segments) {
        // Uses the same one-segment minimum as the constructor, so callers can lay out space
        // before building the nav.
        return segmentWidth * Math.max(1, segments);
    }

    /** Segment index under {@code mouseX}, or -1 when outside the nav. */
    private int segmentAt(double mouseX) {
        // floor rather than a plain cast matters left of the nav: an offset of -5 with 30 px
        // segments floors to -1, where truncation would give 0. An offset of 65 gives segment 2.
        int index = (int) Math.floor((mouseX - getX()) / segmentWidth);
        return index >= 0 && index < segments.size() ? index : -1;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int index = segmentAt(event.x());
        if (!active || index < 0) {
            return;
        }
        playDownSound(Minecraft.getInstance().getSoundManager());
        // Starts a full-strength pulse that the render loop decays. The action runs after the
        // pulse is set, in case it replaces the screen.
        press[index] = 1.0f;
        segments.get(index).action().run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        if (hoveredIndex >= 0) {
            // Narration reads the hovered segment's label. When nothing is hovered, the last label
            // set here is kept.
            setMessage(segments.get(hoveredIndex).label());
        }
        defaultButtonNarrationText(output);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        int x1 = getX();
        int y1 = getY();
        int x2 = x1 + width;
        int y2 = y1 + height;
        int radius = height / 2;
        hoveredIndex = isHovered() ? segmentAt(mouseX) : -1;
        if (hoveredIndex >= 0) {
            captionIndex = hoveredIndex;
        }

        boolean motion = UiMotion.uiMotionEnabled();
        // Exponential easing scaled by frame time, so the animation speed does not depend on frame
        // rate. With motion off, both factors are 1, so hover snaps to its target and presses
        // clear in one frame.
        float step = motion ? 1.0f - (float) Math.exp(-UiMotion.HOVER_SPEED * UiMotion.deltaSeconds()) : 1.0f;
        float release = motion ? 1.0f - (float) Math.exp(-UiMotion.PRESS_SPEED * UiMotion.deltaSeconds()) : 1.0f;
        for (int i = 0; i < hover.length; i++) {
            float target = i == hoveredIndex ? 1.0f : 0.0f;
            hover[i] += (target - hover[i]) * step;
            press[i] -= press[i] * release;
        }

        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, 0xE826303C, 0x30D2DEEA, 1);
        int inset = 3;
        int dividerColor = UiPalette.light() ? 0x2E0A1428 : 0x2EFFFFFF;
        for (int i = 0; i < segments.size(); i++) {
            int sx1 = x1 + i * segmentWidth;
            int sx2 = sx1 + segmentWidth;
            // A press adds up to 0.8 on top of the eased hover, capped at 1. A fresh click on an
            // unhovered segment therefore glows at 0.8 and then fades.
            float glow = Math.min(1.0f, UiMotion.smoothStep(hover[i]) + press[i] * 0.80f);
            if (glow > 0.01f) {
                int base = UiPalette.light() ? 0x0A1428 : 0xFFFFFF;
                // Highlight alpha peaks at 28 on the dark theme and 22 on the light one. A glow of
                // 0.5 gives 14 on dark.
                int alpha = Math.round((UiPalette.light() ? 22 : 28) * glow);
                // Outer ends are inset 3 px to follow the pill's curve, while inner edges only
                // leave 2 px beside the dividers.
                int hx1 = sx1 + (i == 0 ? inset : 2);
                int hx2 = sx2 - (i == segments.size() - 1 ? inset : 2);
                GlassPanel.fillRounded(gfx, hx1, y1 + inset, hx2, y2 - inset,
                        radius - inset, (alpha << 24) | base);
            }
            if (i > 0) {
                // A one-pixel divider at each interior boundary, stopping 6 px short of the top
                // and bottom.
                gfx.fill(sx1, y1 + 6, sx1 + 1, y2 - 6, dividerColor);
            }
            int iconSize = Math.min(16, height - 10);
            int ix = sx1 + (segmentWidth - iconSize) / 2;
            int iy = y1 + (height - iconSize) / 2;
            int color = active ? UiPalette.text() : UiPalette.textMuted();
            segments.get(i).icon().paint(gfx, ix, iy, iconSize, color);
        }

        // Fades with the eased hover of the remembered segment, so the caption lingers until that
        // segment's hover has decayed.
        float captionAlpha = captionIndex >= 0 ? UiMotion.smoothStep(hover[captionIndex]) : 0.0f;
        if (captionAlpha > 0.03f) {
            Font font = Minecraft.getInstance().font;
            Component label = DorneNoFonts.ui(segments.get(captionIndex).label());
            int labelWidth = font.width(label);
            int cx = x1 + captionIndex * segmentWidth + segmentWidth / 2;
            // The caption slides up to 2 px toward the pill as it fades: at alpha 0.5 it sits 1 px
            // further out than at full alpha.
            int ty = captionAbove
                    ? y1 - 6 - font.lineHeight + Math.round((1.0f - captionAlpha) * 2)
                    : y2 + 6 - Math.round((1.0f - captionAlpha) * 2);
            // Alpha is scaled from the fade and floored at 4: a fade of 0.5 gives alpha 128.
            int color = (Math.max(4, Math.round(captionAlpha * 255)) << 24) | 0xE6ECF2;
            ThemedText.untouched(() -> gfx.text(font, label, cx - labelWidth / 2, ty, color, true));
        }
    }
}
