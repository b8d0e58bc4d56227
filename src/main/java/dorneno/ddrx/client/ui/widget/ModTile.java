/*
 * Draws a clickable module tile with an icon, a wrapped name, an optional subtitle and a gear
 * glyph, and sends each press either to a toggle callback or to a settings callback. onClick turns
 * screen coordinates into tile-local ones and passes them to handleClick, which decides by
 * position: the top-right corner zone opens settings, and anywhere else flips the enabled flag and
 * reports the new value. Rendering picks fill and border from the available and enabled flags and
 * lets the hover motion brighten and transform the tile. Content is then drawn inside that same
 * transform.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiIcons;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

/** A module tile: enable toggle + settings-cog corner slot. */
public final class ModTile extends AbstractWidget {
    /** Module name scale — smaller so longer names fit the tile. */
    private static final float MODULE_NAME_SCALE = 0.9f;
    /** Width/height of the top-right settings-cog corner hotspot. */
    private static final int CORNER_ZONE = 18;
    /** Bottom inset of the "on" accent bar. */
    private static final int INNER_INSET = 5;

    private final IconButton.IconPainter icon;
    private final boolean available;
    private final Component subtitle;
    /**
     * Only changes through handleClick after construction, and is read each frame to choose the
     * tile colours and the accent bar.
     */
    private boolean enabled;
    private final Consumer<Boolean> onToggle;
    private final Runnable onOpenSettings;
    /**
     * Holds the hover and press animation state shared by the click handler and the renderer.
     */
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();

    public ModTile(int x,
                   int y,
                   int w,
                   int h,
                   Component name,
                   IconButton.IconPainter icon,
                   boolean enabled,
                   boolean available,
                   Component subtitle,
                   Consumer<Boolean> onToggle,
                   Runnable onOpenSettings) {
        super(x, y, w, h, name);
        this.icon = icon;
        this.enabled = enabled;
        this.available = available;
        this.subtitle = subtitle;
        this.onToggle = onToggle;
        this.onOpenSettings = onOpenSettings;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Unavailable tiles ignore mouse presses here, so handleClick's unavailable branch is
        // reached only by direct callers.
        if (!available) {
            return;
        }
        double localX = event.x() - getX();
        double localY = event.y() - getY();
        // Starts the press pulse before the callback runs, so the pulse still shows even if the
        // callback rebuilds the screen.
        hoverMotion.press();
        handleClick(localX, localY);
    }

    /**
     * Handles a press at panel-local coordinates. A press in the top-right settings-cog corner,
     * or any press while the module is unavailable, opens module settings rather than flipping
     * the module.
     */
    public void handleClick(double localX, double localY) {
        playDownSound(Minecraft.getInstance().getSoundManager());
        // The hotspot is the top-right square of CORNER_ZONE pixels: on an 80-wide tile, a press
        // at localX 62 to 80 and localY 0 to 18 opens settings. Anything lower or further left
        // toggles the module.
        boolean inSettingsCorner = localX >= width - CORNER_ZONE && localY <= CORNER_ZONE;
        if (inSettingsCorner || !available) {
            onOpenSettings.run();
        } else {
            // Flips the local flag first, so the callback receives the state the tile will now
            // draw.
            enabled = !enabled;
            onToggle.accept(enabled);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        boolean motion = UiMotion.uiMotionEnabled();
        // Hover only animates while the module is available, so unavailable tiles stay flat even
        // under the mouse.
        hoverMotion.update(isHoveredOrFocused() && available, motion);
        int x1 = getX();
        int y1 = getY();
        int x2 = x1 + width;
        int y2 = y1 + height;
        int radius = 10;

        float hover = hoverMotion.progress();

        // Colours follow a fixed precedence: unavailable beats enabled, and enabled beats the
        // default themed fill. Every branch is then brightened by the current hover progress.
        int fill;
        int border;
        if (!available) {
            fill = 0x8810141A;
            border = 0x30D2DEEA;
        } else if (enabled) {
            fill = isHoveredOrFocused() ? 0xCC3A5080 : 0xE82C4460;
            border = 0x504A8CFF;
        } else {
            fill = UiChrome.widgetFill(isHoveredOrFocused());
            border = 0x30D2DEEA;
        }
        fill = WidgetHoverMotion.brightenOnHover(fill, hover);
        // The returned flag is handed back to popTransform at the end, so the push and pop stay
        // matched whether or not motion is on.
        boolean pushed = hoverMotion.pushTransform(gfx, x1, y1, x2, y2, motion);
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, fill, border, 1);

        // Centred accent bar, at most 24 px wide and a third of the tile: a 60-wide tile gets a 20
        // px bar spanning 5 to 2 px above the bottom edge.
        if (enabled && available) {
            int barW = Math.min(24, (x2 - x1) / 3);
            int bx = (x1 + x2 - barW) / 2;
            GlassPanel.fillRounded(gfx, bx, y2 - INNER_INSET, bx + barW, y2 - 2, 2, 0xFF7EB8FF);
        }

        drawContent(gfx, x1, y1, x2, y2);
        hoverMotion.popTransform(gfx, pushed);
    }

    private void drawContent(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2) {
        // The icon shrinks on narrow tiles: width 48 gives a 12 px icon, and 64 or more gives the
        // full 16 px.
        int iconSize = Math.min(16, width / 4);
        int iconColor = UiPalette.icon(!available ? 0x50C7CDD6 : enabled ? 0xFFFFFFFF : 0xC0C7CDD6);
        icon.paint(gfx, x1 + (width - iconSize) / 2, y1 + 6, iconSize, iconColor);

        Font font = Minecraft.getInstance().font;
        Component name = DorneNoFonts.uiHeader(getMessage());
        // The name starts 3 px below the icon and wraps within the tile width minus 5 px per side.
        int nameY = y1 + 6 + iconSize + 3;
        wrapCenter(gfx, font, name, x1 + width / 2, nameY, width - 10, !available ? 0x80FFFFFF : 0xFFFFFFFF);

        // An empty subtitle string is treated like null, so nothing is drawn for it.
        if (subtitle != null && !subtitle.getString().isEmpty()) {
            Component sub = DorneNoFonts.ui(subtitle);
            int subWidth = font.width(sub);
            gfx.text(font, sub, x1 + (width - subWidth) / 2, y2 - 10, 0x90C7CDD6, false);
        }

        // Flat gear glyph in the top-right settings-cog corner: the settings-cog hotspot.
        int gearSize = 8;
        // Centres the 8 px glyph in the 18 px corner zone: 5 px in from the right-zone edge and 5
        // px down from the top.
        int cornerX = x2 - CORNER_ZONE + (CORNER_ZONE - gearSize) / 2;
        int cornerY = y1 + (CORNER_ZONE - gearSize) / 2;
        int cornerColor = UiPalette.icon(available ? 0xB0FFFFFF : 0x40FFFFFF);
        UiIcons.gear(gfx, cornerX, cornerY, gearSize, cornerColor);
    }

    /** Slightly scaled, word-wrapping, centred text for module names. */
    private static void wrapCenter(GuiGraphicsExtractor gfx,
                                   Font font,
                                   Component text,
                                   int centerX,
                                   int y,
                                   int maxWidth,
                                   int color) {
        Component styled = DorneNoFonts.uiHeader(text);
        // Lines are split in unscaled units and later drawn at 0.9 scale, so the wrap width is
        // widened to match: maxWidth 70 gives round(77.8) = 78, which lands near 70 px on screen.
        // The floor of 1 keeps split from getting a zero width.
        int wrapWidth = Math.max(1, Math.round(maxWidth / MODULE_NAME_SCALE));
        List<FormattedCharSequence> lines = font.split(styled, wrapWidth);
        gfx.pose().pushMatrix();
        // Translating to the centre before scaling means each line is positioned at -w/2 in scaled
        // space, so it is centred on centerX.
        gfx.pose().translate(centerX, y);
        gfx.pose().scale(MODULE_NAME_SCALE, MODULE_NAME_SCALE);
        int lineY = 0;
        for (FormattedCharSequence line : lines) {
            int w = font.width(line);
            gfx.text(font, line, -w / 2, lineY, color, false);
            // Lines are stacked one pixel apart in scaled units, so the on-screen gap is also
            // scaled by 0.9.
            lineY += font.lineHeight + 1;
        }
        gfx.pose().popMatrix();
    }
}
