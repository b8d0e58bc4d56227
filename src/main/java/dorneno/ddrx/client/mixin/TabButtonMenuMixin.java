/*
 * Replaces vanilla tab-button drawing with a rounded glass panel and a centred label while menu
 * restyling is on. Everything is drawn first, and vanilla drawing is cancelled only at the end. If
 * anything throws, the error is reported and the vanilla tab is drawn as well.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.ThemedText;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.VanillaMenuStyle;

@Mixin(TabButton.class)
public abstract class TabButtonMenuMixin {

    @Inject(
            method = "extractWidgetRenderState",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            expect = 0
    )
    private void dorneno$glassTab(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick,
                                 CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:TabButtonMenuMixin")) {
            return;
        }

        try {
            if (!VanillaMenuStyle.shouldRestyleWidgets()) {
                return;
            }

            TabButton self = (TabButton) (Object) this;

            // The panel is inset 2 px on each side and 3 px top and bottom; example: a tab at
            // (10,0) sized 100x24 gives (12,3)-(108,21).
            int tx1 = self.getX() + 2;
            int ty1 = self.getY() + 3;
            int tx2 = self.getX() + self.getWidth() - 2;
            int ty2 = self.getY() + self.getHeight() - 3;
            boolean selected = self.isSelected();

            // Selected tabs use a fixed blue fill and border; the others take the shared widget
            // fill, which depends on hover or focus.
            int tabFill = selected ? 0xD0397AEE : UiChrome.widgetFill(self.isHoveredOrFocused());
            int tabBorder = selected ? 0x664A8CFF : 0x30D2DEEA;

            // The radius is half the panel height, so the ends are fully rounded; in the example,
            // (21-3)/2 = 9.
            MenuChromeRenderer.panel(gfx, tx1, ty1, tx2, ty2,
                    (ty2 - ty1) / 2, tabFill, tabBorder, 1);

            Font font = Minecraft.getInstance().font;
            Component label = DorneNoFonts.ui(self.getMessage());
            // Text colour: white when selected, light grey when active, and a half-transparent
            // grey when inactive.
            int tc = selected ? 0xFFFFFFFF : (self.active ? 0xFFE7EBF0 : 0x80C7CDD6);
            // Centred between the inset edges; example: (12 + 108 - 40) / 2 = 40 for a label 40 px
            // wide.
            int textX = (tx1 + tx2 - font.width(label)) / 2;
            // Vertically centred within the panel, then shifted down by 1 px.
            int textY = (ty1 + ty2 - font.lineHeight) / 2 + 1;
            if (selected) {
                // Only the selected label is drawn inside ThemedText.untouched; unselected labels
                // go through the normal text call.
                ThemedText.untouched(() -> gfx.text(font, label, textX, textY, tc, false));
            } else {
                gfx.text(font, label, textX, textY, tc, false);
            }

            // Cancelled only after the drawing succeeds, so an exception above leaves the vanilla
            // rendering in place.
            ci.cancel();
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:TabButtonMenuMixin", dorneno$error);
        }
    }
}
