/*
 * Turns the hover event of a chat style into a tooltip queued for the next frame at the given
 * position. Text and item hovers always show, and an event of another type, or no event, draws
 * nothing.
 */
package dorneno.ddrx.client.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;

public final class ChatHover {

    private ChatHover() {}

    public static void draw(GuiGraphicsExtractor gfx, Font font, Style style, int x, int y) {
        HoverEvent event = style.getHoverEvent();
        if (event instanceof HoverEvent.ShowText text) {
            gfx.setTooltipForNextFrame(font, text.value(), x, y);
        } else if (event instanceof HoverEvent.ShowItem item) {
            gfx.setTooltipForNextFrame(font, item.item().create(), x, y);
        } else if (event instanceof HoverEvent.ShowEntity entity
                && Minecraft.getInstance().options.advancedItemTooltips) {
            // Entity hovers are shown only while advanced tooltips are on.
            gfx.setComponentTooltipForNextFrame(font, entity.entity().getTooltipLines(), x, y);
        }
    }
}
