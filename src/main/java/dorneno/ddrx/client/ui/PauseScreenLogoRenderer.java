/*
 * Draws the brand lockup at a fixed top-left inset with a shared hover animation. The hit box
 * comes from BrandWordmark's lockup size; HOVER is updated each call, then its transform is pushed
 * before drawing and popped after, so the push and pop stay paired. On the title screen text
 * theming is suspended; elsewhere the lockup draws inside a ThemedText begin/end scope.
 */
package dorneno.ddrx.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;

import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

/** Top-left DorneNo mark for vanilla screens that render chrome via {@code extractRenderState}. */
public final class PauseScreenLogoRenderer {

    private static final int PADDING_X = 14;
    private static final int PADDING_Y = 10;
    private static final WidgetHoverMotion HOVER = new WidgetHoverMotion();

    private PauseScreenLogoRenderer() {
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        // Integer.MIN_VALUE coordinates lie left of and above the mark, so this form never counts
        // as hovered but still advances the hover motion.
        extractRenderState(graphics, font, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public static void extractRenderState(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        int markSize = 16;
        int x = PADDING_X;
        int y = PADDING_Y;
        int x2 = x + BrandWordmark.lockupWidth(font, markSize);
        int y2 = y + BrandWordmark.lockupHeight(font, markSize);
        boolean ui = UiMotion.uiMotionEnabled();
        boolean hovered = mouseX >= x && mouseX < x2 && mouseY >= y && mouseY < y2;
        HOVER.update(hovered, ui);
        boolean pushed = HOVER.pushTransform(graphics, x, y, x2, y2, ui);
        if (Minecraft.getInstance().gui.screen() instanceof TitleScreen) {
            ThemedText.untouched(() -> BrandWordmark.drawLockup(graphics, font, x, y, markSize));
        } else {
            ThemedText.begin();
            try {
                BrandWordmark.drawLockup(graphics, font, x, y, markSize);
            } finally {
                ThemedText.end();
            }
        }
        HOVER.popTransform(graphics, pushed);
    }
}
