/*
 * Restyles an edit box: no border and no shadow, text shown in the UI font through a formatter,
 * and theme colors re-applied every frame. The text baseline is re-centred vertically whenever the
 * geometry changes and again each frame. Arrow-key focus can be turned off so that arrow
 * navigation skips the field.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

import dorneno.ddrx.client.mixin.accessor.EditBoxAccessor;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.ThemedText;

public class GlassTextField extends EditBox {
    private boolean arrowFocusable = true;

    public GlassTextField(Font font, int x, int y, int width, int height, Component hint) {
        // A null hint becomes an empty component.
        super(font, x, y, width, height, hint == null ? Component.empty() : DorneNoFonts.ui(hint));
        this.setBordered(false);
        this.setTextShadow(false);
        this.setTextColor(0xFFE7EBF0);
        // Each displayed slice of text is re-rendered in the UI font.
        this.addFormatter(GlassTextField::formatWithUiFont);
        alignTextVertically();
    }

    public GlassTextField arrowFocusable(boolean arrowFocusable) {
        this.arrowFocusable = arrowFocusable;
        return this;
    }

    @Override
    public @Nullable ComponentPath nextFocusPath(FocusNavigationEvent event) {
        // Returning null makes arrow navigation pass over this field; other focus moves, such as
        // tabbing, use the base behaviour.
        if (!arrowFocusable && event instanceof FocusNavigationEvent.ArrowNavigation) {
            return null;
        }
        return super.nextFocusPath(event);
    }

    /**
     * Null or empty text gives the empty sequence. Otherwise only the first line from the
     * unbounded-width split is used, and the cursor position is ignored.
     */
    public static FormattedCharSequence formatWithUiFont(String text, int ignoredCursorPos) {
        Font font = Minecraft.getInstance().font;
        if (text == null || text.isEmpty()) {
            return FormattedCharSequence.EMPTY;
        }
        List<FormattedCharSequence> lines = font.split(DorneNoFonts.ui(Component.literal(text)), Integer.MAX_VALUE);
        return lines.isEmpty() ? FormattedCharSequence.EMPTY : lines.get(0);
    }

    public void alignTextVertically() {
        Font font = Minecraft.getInstance().font;
        // The line is centred in the box with a 1px nudge, clamped so it never sits above the top.
        // It is written through the accessor into the edit box's text position.
        int y = this.getY() + Math.max(0, (this.getHeight() - font.lineHeight) / 2) + 1;
        ((EditBoxAccessor) this).dorneno$setTextY(y);
    }

    /**
     * This takes x and y first and forwards them in the base order, which is width, height, x, y.
     */
    public void place(int x, int y, int width, int height) {
        super.setRectangle(width, height, x, y);
        alignTextVertically();
    }

    @Override
    public void setRectangle(int width, int height, int x, int y) {
        super.setRectangle(width, height, x, y);
        alignTextVertically();
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // Realigning every frame keeps the text centred even after moves made through other
        // setters.
        alignTextVertically();
        applyThemeColors();
        super.extractWidgetRenderState(gfx, mouseX, mouseY, partialTick);
    }

    private Component uiHint;
    private int appliedHintColor;

    public void setUiHint(Component hint) {
        this.uiHint = hint;
        // Clearing the cached color forces the hint to be rebuilt even if the theme color has not
        // changed.
        this.appliedHintColor = 0;
        applyThemeColors();
    }

    private void applyThemeColors() {
        this.setTextColor(ThemedText.color(0xFFE7EBF0));
        if (uiHint != null) {
            int color = ThemedText.color(0xFF9AA3AE);
            // The hint component is rebuilt only when the themed color changes, not on every
            // frame.
            if (color != appliedHintColor) {
                appliedHintColor = color;
                this.setHint(DorneNoFonts.ui(uiHint)
                        .withStyle(s -> s.withColor(color)));
            }
        }
    }
}
