/*
 * Draws a centred credits panel whose body wraps to the panel width and carries one clickable,
 * underlined name. renderScreenPanels draws the container and renderScreenContent draws a centred
 * header, then the wrapped body lines. mouseClicked rebuilds the same wrapped lines at the same
 * positions to find the style under the cursor, so both methods must keep the same layout
 * constants. Closing returns to the parent screen.
 */
package dorneno.ddrx.client.gui;

import java.net.URI;
import java.util.List;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2f;

import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;

/** Credits screen (about + Inter), with a footer Back button. */
public final class CreditsLicensesScreen extends DorneNoScreen {
    /**
     * The panel is centred, so its left edge is width / 2 - 180; a 640-wide screen gives x = 140.
     */
    private static final int PANEL_W = 360;
    private static final int PAD = 16;
    // Top edge of the content panel.
    private static final int CONTENT_TOP = 52;
    /**
     * The panel bottom is height - FOOTER_H - 8, so a 360-high screen ends it at 312, above the
     * Back button at height - 32.
     */
    private static final int FOOTER_H = 40;
    /** Gap between the header line and the first body line. */
    private static final int TITLE_GAP = 10;

    /**
     * The screen shown again when this one closes.
     */
    private final Screen parent;

    public CreditsLicensesScreen(final Screen parent) {
        super(Component.empty());
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // The 160-wide button is centred by offsetting its left edge by half its width.
        this.addRenderableWidget(new PillButton(this.width / 2 - 80, this.height - 32, 160, 22,
            Component.translatable("gui.back"), this::onClose).accent(true));
    }

    /**
     * Built anew on each call, so rendering and click hit-testing wrap identical text.
     */
    private static Component creditsBody() {
        return Component.empty()
            .append(Component.translatable("dorneno.credits.body_prefix"))
            .append(Component.literal("Inter").withStyle(s -> s
                .withColor(0xFF4A8CFF)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create("https://rsms.me/inter/")))))
            .append(Component.translatable("dorneno.credits.body_suffix"));
    }

    @Override
    protected void renderScreenPanels(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY, final float partialTick) {
        final int x = this.width / 2 - PANEL_W / 2;
        // Must match the bottom used in renderScreenContent.
        final int bottom = this.height - FOOTER_H - 8;
        UiChrome.container(gfx, x, CONTENT_TOP, x + PANEL_W, bottom, 12);
    }

    @Override
    protected void renderScreenContent(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY, final float partialTick) {
        final int x = this.width / 2 - PANEL_W / 2;
        final int bottom = this.height - FOOTER_H - 8;
        final int contentW = PANEL_W - PAD * 2;
        // The body starts one header line plus TITLE_GAP below the padded panel top.
        final int bodyY = CONTENT_TOP + PAD + this.font.lineHeight + TITLE_GAP;
        // Title: centred on the panel.
        Component header = DorneNoFonts.uiHeader(Component.translatable("dorneno.credits.title"));
        DorneNoText.drawUiStringCentered(gfx, this.font, header, x + PANEL_W / 2, CONTENT_TOP + PAD, 0xFFE7EBF0, true, true);

        // The body wraps to the panel width minus both paddings, 328 pixels.
        List<FormattedCharSequence> lines = this.font.split(creditsBody(), contentW);
        int y = bodyY;
        for (FormattedCharSequence line : lines) {
            // Stops before a line would cross the padded panel bottom; the remaining lines are not
            // drawn.
            if (y + this.font.lineHeight > bottom - PAD) {
                break;
            }
            gfx.text(this.font, line, x + PAD, y, 0xFFC7CDD6, false);
            // Line pitch is lineHeight + 2; mouseClicked steps by the same amount.
            y += this.font.lineHeight + 2;
        }
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // A left click on the body's styled text runs its click event the way clickable chat text does.
        final Style[] hit = {null};
        // Starts at the padded left edge, as the rendered body lines do.
        final int x = this.width / 2 - PANEL_W / 2 + PAD;
        int y = CONTENT_TOP + PAD + this.font.lineHeight + TITLE_GAP;
        for (FormattedCharSequence line : this.font.split(creditsBody(), PANEL_W - PAD * 2)) {
            // Tests each line at an untransformed position; a style found on a later line replaces
            // one found earlier.
            ActiveTextCollector.findElementUnderCursor(new GuiTextRenderState(this.font, line, new Matrix3x2f(),
                x, y, 0xFFC7CDD6, 0, false, true, null), (float) event.x(), (float) event.y(), style -> hit[0] = style);
            y += this.font.lineHeight + 2;
        }
        // Only a left click on a style with a click event is handled here; other clicks reach the
        // widgets through super.
        if (event.button() == 0 && hit[0] != null && hit[0].getClickEvent() != null) {
            defaultHandleGameClickEvent(hit[0].getClickEvent(), this.minecraft, this);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        // Returns to the parent screen instead of the previous default.
        this.closeToRevealed(this.parent);
    }
}
