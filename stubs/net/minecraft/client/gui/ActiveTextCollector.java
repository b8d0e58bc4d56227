// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui;

import java.util.function.Consumer;

import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.network.chat.Style;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public final class ActiveTextCollector {
    private ActiveTextCollector() {
    }

    /** Passes the style of the character under the cursor (if any) of one drawn text line to output. */
    public static void findElementUnderCursor(GuiTextRenderState state, float mouseX, float mouseY,
                                              Consumer<Style> output) {
        Vector2f local = new Matrix3x2f(state.pose()).invert().transformPosition(mouseX, mouseY, new Vector2f());
        float dx = local.x - state.x();
        float dy = local.y - state.y();
        if (dx < 0 || dy < 0 || dy >= state.font().lineHeight) {
            return;
        }
        // Picks the character by fixed 6 px columns, not vanilla glyph widths.
        int target = (int) (dx / Font.CHAR_WIDTH);
        int[] seen = {0};
        state.text().accept((index, style, codePoint) -> {
            if (seen[0]++ == target) {
                output.accept(style);
                return false;
            }
            return true;
        });
    }
}
