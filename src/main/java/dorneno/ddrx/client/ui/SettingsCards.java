package dorneno.ddrx.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.PerformanceSurface;
import dorneno.ddrx.client.render.SmoothSurface;
import dorneno.ddrx.client.render.DorneNoFonts;

/**
 * Cards over a scrolling settings page: {@link #begin}/{@link #end} rings finished rows with a rounded
 * {@link CornerMask#ALL} card, and {@link #section} opens a new one after closing another. The card
 * fill is translucent.
 */
public final class SettingsCards {

    public static final int PAD_X = 10;
    public static final int PAD_TOP = 6;
    public static final int PAD_BOTTOM = 6;
    public static final int TITLE_H = 18;
    /** Vertical gap between a card and the section that follows. */
    public static final int GAP = 8;
    public static final int RADIUS = 10;

    /** One closed card: optional section title and vertical bounds. */
    public record Card(Component title, int y1, int y2) {}

    private final List<Card> cards = new ArrayList<>();

    private Component openTitle;
    /**
     * MIN_VALUE marks "no card open"; a real row y must never equal it.
     */
    private int openY = Integer.MIN_VALUE;

    public void clear() {
        cards.clear();
        openTitle = null;
        openY = Integer.MIN_VALUE;
    }

    /** Starts a card whose first content row lands at the returned y; {@code title} null for untitled cards. */
    public int begin(Component title, int y) {
        openTitle = title;
        openY = y;
        // Returns the first content row y: 6 below the top, plus 18 when titled, so y 100 gives
        // 124 titled.
        return y + PAD_TOP + (title != null ? TITLE_H : 0);
    }

    /** Closes the open card; returns the card's bottom y, or the original y when nothing is open. */
    public int end(int y) {
        // With no open card this is a no-op and no card is recorded.
        if (openY == Integer.MIN_VALUE) return y;
        int y2 = y + PAD_BOTTOM;
        cards.add(new Card(openTitle, openY, y2));
        openY = Integer.MIN_VALUE;
        openTitle = null;
        return y2;
    }

    /** {@link #end(int)} then {@link #begin}: starts {@code title} one gap below the previous card. */
    public int section(Component title, int y) {
        // The first section starts right at y; later ones start 8 below the previous card's padded
        // bottom.
        int next = openY == Integer.MIN_VALUE ? y : end(y) + GAP;
        return begin(title, next);
    }

    public boolean isOpen() {
        return openY != Integer.MIN_VALUE;
    }

    public List<Card> cards() {
        // Returns the live list, so callers see later additions and clears.
        return cards;
    }

    /** Draws cards under the scrolled rows; {@code clipTop}/{@code clipBottom} cull off-view cards. */
    public void draw(GuiGraphicsExtractor gfx, Font font, int x1, int x2, float scrollOffset, int clipTop, int clipBottom) {
        for (Card card : cards) {
            float top = card.y1() - scrollOffset;
            float bottom = card.y2() - scrollOffset;
            // Culls in scrolled space, but the card is filled at its unscrolled y, so the caller's
            // pose must already hold the scroll.
            if (bottom <= clipTop || top >= clipBottom) continue;
            // The rim takes the absolute radius, so uiRadius may return a negative value.
            int r = PerformanceSurface.uiRadius(RADIUS);
            PerformanceSurface.fill(gfx, x1, card.y1(), x2, card.y2(), r, cardFill(), CornerMask.ALL);
            SmoothSurface.rimGradient(gfx, x1, card.y1(), x2, card.y2(), Math.abs(r), cardRimTop(), cardRimBottom(), CornerMask.ALL);
            if (card.title() != null) {
                Component title = DorneNoFonts.uiHeader(card.title());
                // Centers the title line in the 18 px title band, nudged up 1 px.
                int ty = card.y1() + PAD_TOP + (TITLE_H - font.lineHeight) / 2 - 1;
                gfx.text(font, title, x1 + PAD_X, ty, UiPalette.title(), UiPalette.textShadow());
            }
        }
    }

    /** Card body fill for the current palette. */
    public static int cardFill() {
        return UiPalette.light() ? 0x4DFFFFFF : 0x14FFFFFF;
    }

    private static int cardRimTop() {
        return UiPalette.light() ? 0xB3FFFFFF : 0x24FFFFFF;
    }

    private static int cardRimBottom() {
        return UiPalette.light() ? 0x4DFFFFFF : 0x0FFFFFFF;
    }

}
