/*
 * Runs a colour-picker popup for a screen that forwards its render and input calls here. open or
 * openGradient seeds HSV state for one or two stops and computes the layout. extractRenderState
 * draws the popup while advancing its open/close animation, and the mouse, key and char handlers
 * change the stop being edited. Two HSVA quadruples plus the gradientMode and editingEnd flags are
 * the shared state: every draw routine and hit test reads them to pick a stop, startArgb/endArgb
 * turn them back into ARGB, and each edit ends in emit. Vertical offsets are rebuilt from the same
 * constants in the layout, draw and hit-test methods, so those sums must change together.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.ThemedText;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.animation.AnimFloat;

/**
 * Floating HSV color picker that can also edit a two-stop gradient. It opens
 * next to an anchor as a {@link GlassPanel glass panel} with an SV square, a
 * hue bar (and alpha bar when the field allows it), a hex readout you can type
 * straight into, preset swatch chips, and a global recent-colors row.
 *
 * <p>When gradients are allowed, {@code Solid} / {@code Gradient} tools switch
 * between a single colour and a two-stop gradient. In gradient mode a stop row
 * selects which stop the controls edit, and a preview bar shows the gradient
 * with a button that toggles its direction (horizontal / vertical).
 *
 * <p>Every edit is reported immediately: gradients through
 * {@link GradientListener#onGradient}, solid colours through
 * {@link GradientListener#onSolid} and the {@code IntConsumer} callback.
 * Recently-used colours are recorded when the popup closes.
 */
public final class ColorPickerPopup {

    /** Receives edits from the popup; {@code onGradient} gets both stops and
     * whether the gradient runs horizontally. */
    public interface GradientListener {
        /**
         * Called by emit whenever gradient mode is off, with the start stop's ARGB; alpha is full
         * when the alpha bar is hidden.
         */
        void onSolid(int argb);
        void onGradient(int start, int end, boolean horizontal);
    }

    // Geometry (unscaled).
    private static final int POP_W = 156;
    /**
     * Width of the SV square and also of every bar, chip row and the hex field; the 156 px popup
     * leaves (156 - 144) / 2 = 6 px on each side, so sqX is always popX + 6.
     */
    private static final int SQ_W = 144;
    private static final int SQ_H = 72;
    private static final int BAR_H = 10;
    private static final int GAP = 5;
    private static final int PAD = 7;
    private static final int TOOL_H = 18;
    private static final int STOP_H = 22;       // stop-selection row
    /**
     * Rate handed to visibility.tick once per rendered frame in renderPopup.
     */
    private static final float OPEN_SPEED = 52f;
    private static final int HEX_H = 16;
    private static final int CHIP = 14;
    private static final int CHIP_GAP = 2;
    /**
     * Nine chips at a 16 px pitch end at sqX + 142, inside the 144 px row, so the whole recent
     * list fits; drawChipRow skips any chip that would pass that width.
     */
    private static final int MAX_RECENT = 9;

    /** Quick-pick swatches: white plus a tasteful spread. */
    private static final int[] PRESETS = {
            0xFFFFFFFF, 0xFFB9C2CF, 0xFF1B1F27, 0xFF397AEE,
            0xFF3FC7E8, 0xFF4ADE80, 0xFFFACC15, 0xFFF97316, 0xFFE8456B
    };

    /**
     * Open progress: snapped to 0 and targeted to 1 by open, targeted to 0 by close, and read for
     * the pop-in scale, the fade, isVisible and isInteractive.
     */
    private final AnimFloat visibility = new AnimFloat(0f);

    // Start stop (the only colour in solid mode).
    private float hue = 0f, sat = 1f, val = 1f, alpha = 1f;
    // End stop; kept across solid/gradient switches.
    private float hue2 = 0.55f, sat2 = 0.7f, val2 = 0.55f, alpha2 = 1f;

    private boolean includeAlpha;
    private boolean allowGradient;   // gradient tools shown
    /**
     * Only true when allowGradient is; decides whether the stop row and preview exist, which
     * listener method emit calls, and whether editingEnd has any effect.
     */
    private boolean gradientMode;
    /**
     * Selects the end stop for editing, but every reader also checks gradientMode, so a leftover
     * true in solid mode is ignored; reset to false on open and on each tool switch.
     */
    private boolean editingEnd;
    private boolean gradientHorizontal;
    /**
     * open supplies only the callback and openGradient only the listener; either may be null, and
     * emit checks both before calling.
     */
    private IntConsumer callback;
    private GradientListener gradientListener;

    /**
     * Popup rectangle in unscaled pixels; the hit tests compare against these values directly.
     */
    private int popX, popY, popH;
    private int sqX, sqY;
    /**
     * Pivot for the pop-in scale: the anchor's horizontal centre and top edge, or the fake anchor
     * set by relayoutFromCurrentAnchor.
     */
    private float anchorX, anchorY;
    /**
     * Set by a left press on a control and cleared by mouseReleased or close, so mouseDragged
     * keeps editing that control even when the pointer leaves it.
     */
    private boolean draggingSv, draggingHue, draggingAlpha;
    /**
     * Set when close starts; it blocks input through isInteractive and stops a second close from
     * recording a recent colour again. open clears it.
     */
    private boolean closing;
    /**
     * Start colour at open; a close that ends on this same ARGB records nothing in recents.
     */
    private int openedColor;

    /**
     * While focused, the hex row shows hexBuffer instead of the live colour and key/char events go
     * to it; the buffer holds only uppercase hex digits, never the leading #.
     */
    private boolean hexFocused;
    private String hexBuffer = "";

    // ---------------------------------------------------------------- open

    /** Opens in solid mode, reporting every change to {@code callback}. */
    public void open(int anchorX, int anchorY, int anchorW, int anchorH,
                     int argb, boolean includeAlpha, IntConsumer callback,
                     int screenW, int screenH) {
        // The start colour is also passed as the end stop, so the unused end stop starts equal to
        // the start; with allowGradient false the gradient tools stay hidden for this session.
        open(anchorX, anchorY, anchorW, anchorH, argb, includeAlpha,
                false, false, argb, false,
                callback, null, screenW, screenH);
    }

    /**
     * Opens with the gradient tools available. {@code startArgb}/{@code endArgb}
     * seed the two stops and {@code horizontal} the gradient direction;
     * {@code startInGradient} chooses whether it opens in gradient mode. When the
     * stops share a colour a distinct end stop is derived.
     */
    public void openGradient(int anchorX, int anchorY, int anchorW, int anchorH,
                             int startArgb, int endArgb, boolean horizontal,
                             boolean includeAlpha, boolean startInGradient,
                             GradientListener listener, int screenW, int screenH) {
        // No IntConsumer is passed, so in solid mode edits reach only listener.onSolid.
        open(anchorX, anchorY, anchorW, anchorH, startArgb, includeAlpha,
                true, startInGradient, endArgb, horizontal,
                null, listener, screenW, screenH);
    }

    private void open(int anchorX, int anchorY, int anchorW, int anchorH,
                      int startArgb, boolean includeAlpha, boolean allowGradient,
                      boolean startInGradient, int endArgb, boolean horizontal,
                      IntConsumer callback, GradientListener gradientListener,
                      int screenW, int screenH) {
        this.includeAlpha = includeAlpha;
        this.allowGradient = allowGradient;
        // Gradient mode cannot start unless gradients are allowed.
        this.gradientMode = allowGradient && startInGradient;
        this.editingEnd = false;
        this.gradientHorizontal = horizontal;
        this.callback = callback;
        this.gradientListener = gradientListener;
        this.closing = false;
        this.openedColor = startArgb;
        this.hexFocused = false;
        // Clearing focus and buffer stops text typed in an earlier session from reappearing.
        this.hexBuffer = "";

        float[] hsva = new float[4];
        // The scratch array is reused for the end stop, so the start values are copied out before
        // the second conversion.
        ColorUtil.argbToHsv(startArgb, includeAlpha, hsva);
        hue = hsva[0]; sat = hsva[1]; val = hsva[2]; alpha = hsva[3];

        ColorUtil.argbToHsv(endArgb, includeAlpha, hsva);
        hue2 = hsva[0]; sat2 = hsva[1]; val2 = hsva[2]; alpha2 = hsva[3];
        // Only the RGB bits are compared, so stops that differ just in alpha still count as
        // identical.
        if (gradientMode && (startArgb & 0xFFFFFF) == (endArgb & 0xFFFFFF)) {
            // Identical stops would be a flat gradient — nudge the end to a
            // related-but-distinct colour so the gradient is discoverable.
            hue2 = (hue + 0.45f) % 1f;
            // e.g. a pure red start (h 0, s 1, v 1) gives an end of h 0.45, s max(0.55, 0.85) =
            // 0.85, v max(0.35, 0.65) = 0.65.
            sat2 = Math.max(0.55f, sat * 0.85f);
            val2 = Math.max(0.35f, val * 0.65f);
        }

        // Layout runs after gradientMode is settled, since the height and the SV square offset
        // depend on it.
        recomputeLayout(anchorX, anchorY, anchorW, anchorH, screenW, screenH);
        // Snapping to 0 before targeting 1 replays the grow-in even when the popup is reopened
        // mid-fade.
        visibility.snap(0f);
        visibility.setTarget(1f);
    }

    private void recomputeLayout(int anchorX, int anchorY, int anchorW, int anchorH,
                                 int screenW, int screenH) {
        // Each optional section adds its height plus one GAP; these terms mirror extrasY, the hit
        // tests and the draw methods.
        int toolH = allowGradient ? TOOL_H + GAP : 0;
        int stopH = gradientMode ? STOP_H + GAP : 0;
        int previewH = gradientMode ? BAR_H + GAP : 0;
        // Solid without alpha or recents: 7+72+5+10+5+16+5+14+7 = 141 px; gradient mode with alpha
        // and recents adds 23+27+15+15+19 for 240 px.
        popH = PAD + toolH + stopH + SQ_H + GAP + BAR_H
                + (includeAlpha ? GAP + BAR_H : 0) + previewH
                + GAP + HEX_H + GAP + CHIP + (recentColors().isEmpty() ? 0 : GAP + CHIP) + PAD;

        // The popup is centred on the anchor's midpoint and first placed so its bottom is 4 px
        // above the anchor.
        this.anchorX = anchorX + anchorW * 0.5f;
        this.anchorY = anchorY;
        int x = Math.round(this.anchorX - POP_W * 0.5f);
        int y = anchorY - popH - 4;
        // If that would put the top within 4 px of the screen edge, it flips to 4 px below the
        // anchor instead.
        if (y < 4) y = anchorY + anchorH + 4;
        // Both axes are then clamped to a 4 px margin; on a screen narrower or shorter than the
        // popup, Math.max wins and that coordinate sticks at 4.
        x = Math.max(4, Math.min(x, screenW - POP_W - 4));
        y = Math.max(4, Math.min(y, screenH - popH - 4));
        this.popX = x;
        this.popY = y;
        // sqY skips the padding plus the tool and stop rows when they are shown.
        this.sqX = popX + (POP_W - SQ_W) / 2;
        this.sqY = popY + PAD + toolH + stopH;
    }

    public void close() {
        // Only the first close call records a colour, and it records whichever stop is being
        // edited.
        if (!closing) rememberRecent(currentArgb());
        this.hexFocused = false;
        closing = true;
        visibility.setTarget(0f);
        // open does not reset the drag flags, so clearing them here keeps the next open from
        // starting mid-drag.
        draggingSv = draggingHue = draggingAlpha = false;
    }

    public void tick() { /* lerp driven by extractRenderState at render rate */ }

    public boolean isVisible() {
        // Stays true while fading out (value above 0.001 or still moving), so the popup keeps
        // drawing through its close animation.
        return visibility.get() > 0.001f || !visibility.isSettled();
    }

    public boolean isInteractive() {
        // Requires the popup to be more than 20% open and not closing; the input handlers and
        // contains all gate on this.
        return visibility.get() > 0.2f && !closing;
    }

    /**
     * Back-out curve over clamped q: 0 at q = 0 and 1 at q = 1, overshooting above 1 in between;
     * at q = 0.5 it gives 1 - 2.22 * 0.125 + 1.22 * 0.25 ≈ 1.0275.
     */
    private static float popScale(float p) {
        float q = Math.max(0f, Math.min(1f, p));
        float overshoot = 1.22f;
        return 1f + (overshoot + 1f) * (float) Math.pow(q - 1f, 3)
                + overshoot * (float) Math.pow(q - 1f, 2);
    }

    private static float fadeAlpha(float p) {
        // Linear fade that only clamps p to 0..1.
        return Math.max(0f, Math.min(1f, p));
    }

    // ----------------------------------------------------------------- render

    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int mouseX, int mouseY, float tickDelta) {
        if (!isVisible()) return;
        // ThemedText is suspended for the whole popup and resumed in finally, so an exception
        // while drawing cannot leave it suspended.
        ThemedText.suspend();
        try {
            renderPopup(gfx, font, mouseX, mouseY, tickDelta);
        } finally {
            ThemedText.resume();
        }
    }

    private void renderPopup(GuiGraphicsExtractor gfx, Font font, int mouseX, int mouseY, float tickDelta) {
        // The animation advances here, once per rendered frame, and only while isVisible lets
        // rendering through.
        visibility.tick(OPEN_SPEED);
        float p = visibility.get();
        float a = fadeAlpha(p);
        int ai = Math.round(a * 255f);
        // Returns before pushMatrix when fully transparent, so the pose stack stays balanced.
        if (ai <= 0) return;

        // Grow out of the anchor's top-centre.
        gfx.pose().pushMatrix();
        // Translate, scale, translate back scales about the anchor point rather than the screen
        // origin.
        gfx.pose().translate(anchorX, anchorY);
        // The scale runs from 0.9 to 1.0 with a slight overshoot, about 1.003 at p = 0.5.
        float sc = 0.9f + 0.1f * popScale(p);
        gfx.pose().scale(sc, sc);
        gfx.pose().translate(-anchorX, -anchorY);

        MenuChromeRenderer.cpuPanel(gfx, popX, popY, popX + POP_W, popY + popH,
                10, 0xE826303C, 0x30D2DEEA, 1, a);

        // Draw order follows the vertical layout, and each optional section is drawn only under
        // the same flag that reserves its height.
        if (allowGradient) drawTools(gfx, font, a);
        if (gradientMode) drawStops(gfx, font, a);
        drawSvSquare(gfx, a);
        drawHueBar(gfx, a);
        if (includeAlpha) drawAlphaBar(gfx, a);
        if (gradientMode) drawGradientPreview(gfx, font, a);
        drawExtras(gfx, font, mouseX, mouseY, a);

        gfx.pose().popMatrix();
    }

    // ----- tools: Solid / Gradient -----

    private void drawTools(GuiGraphicsExtractor gfx, Font font, float ma) {
        int y = popY + PAD;
        // Two chips of (144 - 4) / 2 = 70 px with a 4 px gap; the second starts at sqX + 74, the
        // same split handleToolClick uses.
        int bw = (SQ_W - 4) / 2;
        drawToolChip(gfx, font, sqX, y, bw, TOOL_H, !gradientMode,
                Component.translatable("dorneno.colorpicker.solid"), ma);
        drawToolChip(gfx, font, sqX + bw + 4, y, bw, TOOL_H, gradientMode,
                Component.translatable("dorneno.colorpicker.gradient"), ma);
    }

    /** Stop-selection row: which of the two gradient stops the controls edit. */
    private void drawStops(GuiGraphicsExtractor gfx, Font font, float ma) {
        // Sits one tool row plus GAP below the padding; this row is only drawn in gradient mode,
        // which implies allowGradient, so the tool row above it always exists.
        int y = popY + PAD + TOOL_H + GAP;
        int bw = (SQ_W - 4) / 2;
        int sw = 18; // swatch size
        drawStopChip(gfx, font, sqX, y, bw, STOP_H, !editingEnd,
                Component.translatable("dorneno.colorpicker.stop_start"), startArgb(), sw, ma);
        drawStopChip(gfx, font, sqX + bw + 4, y, bw, STOP_H, editingEnd,
                Component.translatable("dorneno.colorpicker.stop_end"), endArgb(), sw, ma);
    }

    private void drawStopChip(GuiGraphicsExtractor gfx, Font font, int x, int y, int w, int h,
                              boolean active, Component label, int argb, int sw, float ma) {
        // The active chip gets the blue fill; ma fades every colour with the popup.
        int fill = ColorUtil.applyAlpha(active ? 0xE0397AEE : 0xAA2A323C, ma);
        int edge = ColorUtil.applyAlpha(active ? 0x804A8CFF : 0x30FFFFFF, ma);
        GlassPanel.panel(gfx, x, y, x + w, y + h, 6, fill, edge, 1);
        // swatch of the stop's own colour
        int sx = x + 3;
        int sy = y + (h - sw) / 2;
        GlassPanel.panel(gfx, sx, sy, sx + sw, sy + sw, 3,
                ColorUtil.applyAlpha(0xFF0A0C10, ma), ColorUtil.applyAlpha(0x55FFFFFF, ma), 1);
        // Without an alpha bar the swatch is forced opaque.
        GlassPanel.fillRounded(gfx, sx + 1, sy + 1, sx + sw - 1, sy + sw - 1, 2,
                ColorUtil.applyAlpha(includeAlpha ? argb : (0xFF000000 | (argb & 0xFFFFFF)), ma));
        Component txt = DorneNoFonts.ui(label);
        gfx.text(font, txt, sx + sw + 4, y + (h - 9) / 2 + 1,
                ColorUtil.applyAlpha(0xFFFFFFFF, ma), false);
    }

    private void drawToolChip(GuiGraphicsExtractor gfx, Font font, int x, int y, int w, int h,
                              boolean active, Component label, float ma) {
        int fill = ColorUtil.applyAlpha(active ? 0xE0397AEE : 0xAA2A323C, ma);
        int edge = ColorUtil.applyAlpha(active ? 0x554A8CFF : 0x30FFFFFF, ma);
        GlassPanel.panel(gfx, x, y, x + w, y + h, 6, fill, edge, 1);
        Component txt = DorneNoFonts.ui(label);
        int tw = font.width(txt);
        // Text is centred horizontally from its measured width.
        gfx.text(font, txt, x + (w - tw) / 2, y + (h - 9) / 2 + 1,
                ColorUtil.applyAlpha(0xFFFFFFFF, ma), false);
    }

    // ----- SV square / sliders -----

    private void drawSvSquare(GuiGraphicsExtractor gfx, float ma) {
        GlassPanel.panel(gfx, sqX - 1, sqY - 1, sqX + SQ_W + 1, sqY + SQ_H + 1, 4,
                ColorUtil.applyAlpha(0xFF0A0C10, ma), ColorUtil.applyAlpha(0x40FFFFFF, ma), 1);
        // Every reader picks the end stop only when editingEnd and gradientMode are both set.
        float editHue = editingEnd && gradientMode ? hue2 : hue;
        int black = ColorUtil.applyAlpha(0xFF000000, ma);
        // One 1 px column per saturation step, each fading from the fully bright hue at saturation
        // s down to black, so x is saturation and y is value.
        for (int i = 0; i < SQ_W; i++) {
            float s = i / (float) (SQ_W - 1);
            int top = ColorUtil.applyAlpha(ColorUtil.hsvToArgb(editHue, s, 1f, 1f), ma);
            gfx.fillGradient(sqX + i, sqY, sqX + i + 1, sqY + SQ_H, top, black);
        }
        float ds = editingEnd && gradientMode ? sat2 : sat;
        float dv = editingEnd && gradientMode ? val2 : val;
        // The marker maps sat to 0..143 and inverted val to 0..71, the same scale updateSv uses;
        // val 1 puts it on the top row.
        int cx = sqX + Math.round(ds * (SQ_W - 1));
        int cy = sqY + Math.round((1f - dv) * (SQ_H - 1));
        int white = ColorUtil.applyAlpha(0xFFFFFFFF, ma);
        // A white cross first and a shorter black cross on top keep the marker visible on both
        // light and dark areas.
        gfx.fill(cx - 3, cy, cx + 4, cy + 1, white);
        gfx.fill(cx, cy - 3, cx + 1, cy + 4, white);
        gfx.fill(cx - 2, cy, cx + 3, cy + 1, black);
        gfx.fill(cx, cy - 2, cx + 1, cy + 3, black);
    }

    private void drawHueBar(GuiGraphicsExtractor gfx, float ma) {
        int hbY = sqY + SQ_H + GAP;
        GlassPanel.panel(gfx, sqX - 1, hbY - 1, sqX + SQ_W + 1, hbY + BAR_H + 1, 5,
                ColorUtil.applyAlpha(0xFF0A0C10, ma), ColorUtil.applyAlpha(0x40FFFFFF, ma), 1);
        // The spectrum is always drawn at full saturation and value, whatever colour is selected.
        for (int i = 0; i < SQ_W; i++) {
            float h = i / (float) (SQ_W - 1);
            int col = ColorUtil.applyAlpha(ColorUtil.hsvToArgb(h, 1f, 1f, 1f), ma);
            gfx.fill(sqX + i, hbY, sqX + i + 1, hbY + BAR_H, col);
        }
        float h = editingEnd && gradientMode ? hue2 : hue;
        int hx = sqX + Math.round(h * (SQ_W - 1));
        drawHandle(gfx, hx, hbY - 1, BAR_H + 2, ma);
    }

    private void drawAlphaBar(GuiGraphicsExtractor gfx, float ma) {
        int abY = sqY + SQ_H + GAP + BAR_H + GAP;
        GlassPanel.panel(gfx, sqX - 1, abY - 1, sqX + SQ_W + 1, abY + BAR_H + 1, 5,
                ColorUtil.applyAlpha(0xFF0A0C10, ma), ColorUtil.applyAlpha(0x40FFFFFF, ma), 1);
        float h = editingEnd && gradientMode ? hue2 : hue;
        float s = editingEnd && gradientMode ? sat2 : sat;
        float v = editingEnd && gradientMode ? val2 : val;
        // Shows the edited colour's RGB with alpha ramping from 0 at the left to 255 at the right;
        // ma scales the ramp during fades.
        int rgb = ColorUtil.hsvToArgb(h, s, v, 1f) & 0x00FFFFFF;
        for (int i = 0; i < SQ_W; i++) {
            // A checkerboard of 4 px stripes under the ramp makes the transparency visible.
            int check = ((i / 4) % 2 == 0) ? 0xFFCCCCCC : 0xFF888888;
            gfx.fill(sqX + i, abY, sqX + i + 1, abY + BAR_H, ColorUtil.applyAlpha(check, ma));
            // e.g. i = 143 with ma = 1 gives 255, and i = 0 gives 0.
            int ai = Math.round(i * 255f / (SQ_W - 1) * ma);
            gfx.fill(sqX + i, abY, sqX + i + 1, abY + BAR_H, (ai << 24) | rgb);
        }
        float av = editingEnd && gradientMode ? alpha2 : alpha;
        int ax = sqX + Math.round(av * (SQ_W - 1));
        drawHandle(gfx, ax, abY - 1, BAR_H + 2, ma);
    }

    /** Gradient preview bar with a button that toggles horizontal / vertical. */
    private void drawGradientPreview(GuiGraphicsExtractor gfx, Font font, float ma) {
        // Same offset as inGradientPreview: one GAP below the hue bar, or below the alpha bar when
        // it is shown.
        int y = sqY + SQ_H + GAP + BAR_H + (includeAlpha ? GAP + BAR_H : 0) + GAP;
        int start = ColorUtil.applyAlpha(startArgb(), ma);
        int end = ColorUtil.applyAlpha(endArgb(), ma);
        // The preview spans SQ_W - 28 = 116 px; the 24 px axis button starts at sqX + 120, leaving
        // a 4 px gap.
        GlassPanel.fillRoundedGradient(gfx, sqX, y, sqX + SQ_W - 28, y + BAR_H, 3, start, end, gradientHorizontal);
        int btnX = sqX + SQ_W - 24;
        int fill = ColorUtil.applyAlpha(0xAA2A323C, ma);
        int edge = ColorUtil.applyAlpha(0x40FFFFFF, ma);
        GlassPanel.panel(gfx, btnX, y - 1, sqX + SQ_W, y + BAR_H + 1, 4, fill, edge, 1);
        // The label names the current direction, H or V.
        String axis = gradientHorizontal ? "H" : "V";
        Component txt = DorneNoFonts.ui(Component.literal(axis));
        int tw = font.width(txt);
        gfx.text(font, txt, btnX + (24 - tw) / 2, y, ColorUtil.applyAlpha(0xFFE7EBF0, ma), false);
    }

    // ----- hex row + recents + presets -----

    private void drawHandle(GuiGraphicsExtractor gfx, int cx, int y, int h, float ma) {
        // A 3 px dark strip with a 1 px white core, spanning the bar plus 1 px above and below.
        gfx.fill(cx - 1, y, cx + 2, y + h, ColorUtil.applyAlpha(0xFF000000, ma));
        gfx.fill(cx, y + 1, cx + 1, y + h - 1, ColorUtil.applyAlpha(0xFFFFFFFF, ma));
    }

    private int extrasY() {
        // Top of the hex row, below the hue bar and, when present, the alpha bar and preview; it
        // must agree with the popH sum in recomputeLayout.
        return sqY + SQ_H + GAP + BAR_H
                + (includeAlpha ? GAP + BAR_H : 0)
                + (gradientMode ? GAP + BAR_H : 0) + GAP;
    }

    private int presetsY() {
        // The preset row starts 21 px below the hex row's top, and recentsY is 19 px lower again.
        return extrasY() + HEX_H + GAP;
    }

    private int recentsY() {
        return presetsY() + CHIP + GAP;
    }

    private int currentArgb() {
        // The colour the hex row, the presets and close act on: the end stop only while editing it
        // in gradient mode.
        return editingEnd && gradientMode ? endArgb() : startArgb();
    }

    private static List<Integer> recentColors() {
        // The list lives on the shared config object, so every picker instance reads and updates
        // the same recents; it is created on first use when the config holds none.
        DorneNoConfig c = ConfigManager.get();
        if (c.recentColors == null) c.recentColors = new ArrayList<>();
        return c.recentColors;
    }

    private void rememberRecent(int argb) {
        // Skipping an unchanged colour keeps a plain open-and-close from reordering recents.
        if (argb == openedColor) return;
        List<Integer> r = recentColors();
        // Removing by Integer value, not index, drops an existing copy so the colour moves to the
        // front instead of repeating; the tail is then trimmed to nine.
        r.remove(Integer.valueOf(argb));
        r.add(0, argb);
        while (r.size() > MAX_RECENT) r.remove(r.size() - 1);
    }

    private String hexOf(int argb) {
        // e.g. with alpha editable, 0x80FF0000 gives "80FF0000" while 0xFFFF0000 gives "FF0000";
        // without alpha, always six digits.
        return includeAlpha && (argb >>> 24) != 0xFF
                ? String.format(Locale.ROOT, "%08X", argb)
                : String.format(Locale.ROOT, "%06X", argb & 0xFFFFFF);
    }

    private void drawExtras(GuiGraphicsExtractor gfx, Font font, int mouseX, int mouseY, float ma) {
        int hy = extrasY();
        boolean hover = mouseX >= sqX && mouseX < sqX + SQ_W && mouseY >= hy && mouseY < hy + HEX_H;
        int fill = hexFocused || hover ? 0xF4344050 : 0xC81A222C;
        int edge = hexFocused ? 0xCC7EB8FF : 0x30D2DEEA;
        MenuChromeRenderer.cpuPanel(gfx, sqX, hy, sqX + SQ_W, hy + HEX_H, 8, fill, edge, 1, ma);
        int cs = 12;
        int argb = currentArgb();
        // The 12 px swatch is inset 2 px and drawn opaque, ignoring the colour's alpha.
        GlassPanel.fillRounded(gfx, sqX + 2, hy + 2, sqX + 2 + cs, hy + 2 + cs, cs / 2,
                ColorUtil.applyAlpha(0xFF000000 | (argb & 0xFFFFFF), ma));

        // While focused, the raw buffer is shown, possibly fewer than six digits.
        String text = "#" + (hexFocused ? hexBuffer : hexOf(argb));
        // The caret blinks with wall-clock time, visible during even 500 ms slots.
        boolean caretOn = hexFocused && (System.currentTimeMillis() / 500L) % 2L == 0L;
        int textColor = ColorUtil.applyAlpha(UiPalette.text(), ma);
        int tx = sqX + cs + 7;
        int ty = hy + (HEX_H - 9) / 2 + 1;
        gfx.text(font, DorneNoFonts.ui(Component.literal(text)), tx, ty, textColor, false);
        if (caretOn) {
            // The caret sits 1 px after the measured width of the shown text.
            int cx = tx + font.width(DorneNoFonts.ui(Component.literal(text))) + 1;
            gfx.fill(cx, ty - 1, cx + 1, ty + 9 - 1, textColor);
        }

        drawChipRow(gfx, presetsY(), PRESETS, mouseX, mouseY, ma);
        List<Integer> recent = recentColors();
        if (!recent.isEmpty()) {
            // Converted to an int array so drawChipRow serves both rows.
            int[] r = recent.stream().mapToInt(Integer::intValue).toArray();
            drawChipRow(gfx, recentsY(), r, mouseX, mouseY, ma);
        }
    }

    private void drawChipRow(GuiGraphicsExtractor gfx, int y, int[] colors, int mouseX, int mouseY, float ma) {
        for (int i = 0; i < colors.length; i++) {
            int x = sqX + i * (CHIP + CHIP_GAP);
            // Chips that would pass the 144 px column are skipped; at a 16 px pitch that allows
            // nine.
            if (x + CHIP > sqX + SQ_W) break;
            boolean hover = mouseX >= x && mouseX < x + CHIP && mouseY >= y && mouseY < y + CHIP;
            int ring = hover ? 0xE6FFFFFF : 0x40FFFFFF;
            GlassPanel.fillRounded(gfx, x, y, x + CHIP, y + CHIP, 7, ColorUtil.applyAlpha(ring, ma));
            GlassPanel.fillRounded(gfx, x + 1, y + 1, x + CHIP - 1, y + CHIP - 1, 6,
                    ColorUtil.applyAlpha(0xFF000000 | (colors[i] & 0xFFFFFF), ma));
        }
    }

    /**
     * Maps x to a chip index at a 16 px pitch, rejecting points left of the row, in the 2 px gaps
     * or at index count and above; rel 20 gives chip 1, rel 30 lands in the gap after it.
     */
    private int chipAt(double mx, int count) {
        double rel = mx - sqX;
        if (rel < 0) return -1;
        int idx = (int) (rel / (CHIP + CHIP_GAP));
        if (idx >= count || rel - idx * (CHIP + CHIP_GAP) >= CHIP) return -1;
        return idx;
    }

    /** Sets the edited stop from an ARGB, keeping HSV fidelity (so the sliders
     *  track), and emits the change. */
    private void applyColor(int argb) {
        float[] hsva = new float[4];
        ColorUtil.argbToHsv(argb, includeAlpha, hsva);
        // When the alpha bar is hidden the stored alpha is left as it was, since startArgb and
        // endArgb then force full alpha anyway.
        if (editingEnd && gradientMode) {
            hue2 = hsva[0]; sat2 = hsva[1]; val2 = hsva[2];
            if (includeAlpha) alpha2 = hsva[3];
        } else {
            hue = hsva[0]; sat = hsva[1]; val = hsva[2];
            if (includeAlpha) alpha = hsva[3];
        }
        emit();
    }

    private boolean clickExtras(double mx, double my) {
        int hy = extrasY();
        // A hex-row click focuses editing and seeds the buffer with the current colour's text, so
        // typing starts from it.
        if (mx >= sqX && mx < sqX + SQ_W && my >= hy && my < hy + HEX_H) {
            hexFocused = true;
            hexBuffer = hexOf(currentArgb());
            return true;
        }
        // Any other click here drops hex focus without committing the buffer.
        hexFocused = false;

        int py = presetsY();
        // The whole row band is consumed even when chipAt misses, so a gap click doesn't fall
        // through to other controls.
        if (my >= py && my < py + CHIP) {
            int i = chipAt(mx, PRESETS.length);
            // Presets carry only RGB: the current alpha is kept when alpha is editable, otherwise
            // the result is fully opaque.
            if (i >= 0) applyColor((includeAlpha ? currentArgb() & 0xFF000000 : 0xFF000000)
                    | (PRESETS[i] & 0x00FFFFFF));
            return true;
        }
        List<Integer> recent = recentColors();
        int ry = recentsY();
        // Recent chips apply their full stored ARGB, alpha included.
        if (!recent.isEmpty() && my >= ry && my < ry + CHIP) {
            int i = chipAt(mx, recent.size());
            if (i >= 0) applyColor(recent.get(i));
            return true;
        }
        // false lets mouseClicked go on to the other controls.
        return false;
    }

    // -------------------------------------------------------------- input

    public boolean handleKey(KeyEvent event) {
        // Keys are claimed only while the hex row is focused and the popup interactive.
        if (!hexFocused || !isInteractive()) return false;
        int key = event.key();
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            // Backspace on an empty buffer is still consumed.
            if (!hexBuffer.isEmpty()) hexBuffer = hexBuffer.substring(0, hexBuffer.length() - 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter on either keyboard commits the buffer.
            commitHex();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape only drops focus; nothing is applied, and the next focus reseeds the buffer.
            hexFocused = false;
            return true;
        }
        return true; // swallow everything while the hex row is focused
    }

    public boolean handleChar(CharacterEvent event) {
        if (!hexFocused || !isInteractive()) return false;
        // Uppercased so the buffer keeps the case hexOf produces.
        char c = Character.toUpperCase((char) event.codepoint());
        // A typed # is consumed and ignored, since the row already draws one.
        if (c == '#') return true;
        // The cap is 6 digits, or 8 when alpha is editable; extra or non-hex characters are
        // consumed but dropped.
        if (Character.digit(c, 16) >= 0 && hexBuffer.length() < (includeAlpha ? 8 : 6)) {
            hexBuffer = hexBuffer + c;
        }
        return true;
    }

    private void commitHex() {
        // Focus is dropped first, so any buffer ends editing; lengths other than 6 or 8, including
        // empty, apply nothing.
        hexFocused = false;
        try {
            if (hexBuffer.length() == 6) {
                int preserve = includeAlpha ? currentArgb() & 0xFF000000 : 0xFF000000;
                // Six digits replace only RGB, keeping the current alpha, or full alpha when it
                // isn't editable.
                applyColor(preserve | (Integer.parseUnsignedInt(hexBuffer, 16) & 0x00FFFFFF));
            } else if (hexBuffer.length() == 8) {
                // Eight digits are parsed as a long because values of 80000000 and up overflow a
                // signed int parse; the cast keeps the low 32 bits as ARGB. The length cap makes
                // this reachable only with alpha editable.
                applyColor((int) Long.parseLong(hexBuffer, 16));
            }
        } catch (NumberFormatException ignored) { }
    }

    public boolean contains(double mx, double my) {
        // Reports false once closing, letting clicks pass through a fading popup.
        return isInteractive() && mx >= popX && mx < popX + POP_W && my >= popY && my < popY + popH;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        if (!isInteractive()) return false;
        double mx = event.x(), my = event.y();
        if (event.button() == 0) {
            // The extras sit below every slider, so only clicks at or below extrasY are offered to
            // them first.
            if (mx >= popX && mx < popX + POP_W && my >= extrasY()) {
                if (clickExtras(mx, my)) return true;
            }
            // Any click that reaches the controls unfocuses the hex row.
            hexFocused = false;
            // Checks follow the layout top to bottom, and the optional rows are tested only when
            // shown, because otherwise their bands overlap the square and bars.
            if (allowGradient && inTools(mx, my)) { handleToolClick(mx, my); return true; }
            if (gradientMode && inStops(mx, my)) { handleStopClick(mx); return true; }
            if (gradientMode && inGradientPreview(mx, my)) { handlePreviewClick(mx, my); return true; }
            // A drag samples immediately, so a plain click also sets the value.
            if (inSv(mx, my)) { draggingSv = true; updateSv(mx, my); return true; }
            if (inHue(mx, my)) { draggingHue = true; updateHue(mx); return true; }
            if (includeAlpha && inAlpha(mx, my)) { draggingAlpha = true; updateAlpha(mx); return true; }
        }
        // Any other press inside the popup, including other buttons, is still consumed so it
        // doesn't reach the screen behind.
        return contains(mx, my);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!isInteractive()) return false;
        double mx = event.x(), my = event.y();
        // Only the control that started the drag is updated, whatever the pointer now covers.
        if (draggingSv) { updateSv(mx, my); return true; }
        if (draggingHue) { updateHue(mx); return true; }
        if (draggingAlpha) { updateAlpha(mx); return true; }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        // Not gated on isInteractive, so a release still ends a drag after the popup starts
        // closing.
        if (draggingSv || draggingHue || draggingAlpha) {
            draggingSv = draggingHue = draggingAlpha = false;
            return true;
        }
        return false;
    }

    // ----- hit tests / handlers -----

    private boolean inTools(double mx, double my) {
        int y = popY + PAD;
        return mx >= sqX && mx < sqX + SQ_W && my >= y && my < y + TOOL_H;
    }

    private boolean inStops(double mx, double my) {
        int y = popY + PAD + TOOL_H + GAP;
        return mx >= sqX && mx < sqX + SQ_W && my >= y && my < y + STOP_H;
    }

    private boolean inGradientPreview(double mx, double my) {
        int y = sqY + SQ_H + GAP + BAR_H + (includeAlpha ? GAP + BAR_H : 0) + GAP;
        return mx >= sqX && mx < sqX + SQ_W && my >= y - 2 && my < y + BAR_H + 2;
    }

    private void handleToolClick(double mx, double my) {
        // The split is sqX + (139 / 2) + 5 = sqX + 74, the left edge of the Gradient chip.
        boolean nowGradient = mx >= sqX + (SQ_W - GAP) / 2 + GAP;
        // Only an actual change resets editing to the start stop, re-derives a matching end stop,
        // redoes the layout and emits.
        if (nowGradient != gradientMode) {
            gradientMode = nowGradient;
            editingEnd = false;
            // The same nudge as in open, so a gradient never starts flat.
            if (gradientMode && (startArgb() & 0xFFFFFF) == (endArgb() & 0xFFFFFF)) {
                hue2 = (hue + 0.45f) % 1f;
                sat2 = Math.max(0.55f, sat * 0.85f);
                val2 = Math.max(0.35f, val * 0.65f);
            }
            // The height changes by the stop row and preview, so the layout is redone before the
            // next frame.
            relayoutFromCurrentAnchor();
            emit();
        }
    }

    private void handleStopClick(double mx) {
        // Same 74 px split as the tools; no emit, since only the edited stop changes.
        editingEnd = mx >= sqX + (SQ_W - GAP) / 2 + GAP;
    }

    /** Clicking the axis button toggles the gradient direction. */
    private void handlePreviewClick(double mx, double my) {
        // Only clicks right of the 116 px bar toggle, which counts the 4 px gap before the button.
        if (mx > sqX + SQ_W - 28) {
            gradientHorizontal = !gradientHorizontal;
            emit();
        }
    }

    /**
     * Builds a fake anchor POP_W wide at popX and 4 px below the current bottom, so the centre
     * holds and the bottom edge stays put: going gradient without alpha adds 42 px and the top
     * moves up by 42 unless clamped. Without a current screen the layout is unchanged.
     */
    private void relayoutFromCurrentAnchor() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.gui.screen() == null) return;
        recomputeLayout(popX, popY + popH + 4, POP_W, 1,
                mc.gui.screen().width, mc.gui.screen().height);
    }

    private boolean inSv(double mx, double my) {
        return mx >= sqX && mx < sqX + SQ_W && my >= sqY && my < sqY + SQ_H;
    }

    private boolean inHue(double mx, double my) {
        int y = sqY + SQ_H + GAP;
        return mx >= sqX && mx < sqX + SQ_W && my >= y && my < y + BAR_H;
    }

    private boolean inAlpha(double mx, double my) {
        int y = sqY + SQ_H + GAP + BAR_H + GAP;
        return mx >= sqX && mx < sqX + SQ_W && my >= y && my < y + BAR_H;
    }

    // ----- sampling → stop setters -----

    private void updateSv(double mx, double my) {
        // Dividing by 143 and 71 maps the edges to exactly 0 and 1; y is inverted so the top row
        // is full value, and points outside clamp.
        float s = ColorUtil.clamp01((float) (mx - sqX) / (SQ_W - 1));
        float v = ColorUtil.clamp01(1f - (float) (my - sqY) / (SQ_H - 1));
        if (editingEnd && gradientMode) { sat2 = s; val2 = v; } else { sat = s; val = v; }
        emit();
    }

    private void updateHue(double mx) {
        // Same 0..1 mapping across the bar as the square's x.
        float h = ColorUtil.clamp01((float) (mx - sqX) / (SQ_W - 1));
        if (editingEnd && gradientMode) hue2 = h; else hue = h;
        emit();
    }

    private void updateAlpha(double mx) {
        float av = ColorUtil.clamp01((float) (mx - sqX) / (SQ_W - 1));
        if (editingEnd && gradientMode) alpha2 = av; else alpha = av;
        emit();
    }

    private void emit() {
        // Gradient mode with a listener reports both stops and nothing else; otherwise the start
        // stop goes to onSolid and the callback, whichever are set.
        if (gradientMode && gradientListener != null) {
            gradientListener.onGradient(startArgb(), endArgb(), gradientHorizontal);
            return;
        }
        int s = startArgb();
        if (gradientListener != null) gradientListener.onSolid(s);
        if (callback != null) callback.accept(s);
    }

    private int startArgb() {
        // Alpha is forced to 1 when the alpha bar is hidden, so the stored alpha values then have
        // no effect.
        return ColorUtil.hsvToArgb(hue, sat, val, includeAlpha ? alpha : 1f);
    }

    private int endArgb() {
        return ColorUtil.hsvToArgb(hue2, sat2, val2, includeAlpha ? alpha2 : 1f);
    }
}
