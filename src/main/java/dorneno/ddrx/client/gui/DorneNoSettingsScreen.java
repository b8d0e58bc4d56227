/*
 * Builds a scrollable settings panel whose rows are ordinary widgets laid out at fixed content
 * coordinates and kept in this screen's own lists, not registered as children. Drawing shifts
 * those rows up by the smooth scroll offset and clips them to the container band. Mouse events are
 * shifted down by the same offset before hit-testing, so both sides agree on one coordinate space.
 * Widget callbacks write straight into the shared config object, which is saved when the screen
 * closes. A theme change reruns init through rebuildWidgets, and a language change replaces the
 * screen. The colour popup gets first claim on every input event.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.LanguageSwitcher;
import dorneno.ddrx.client.config.UiTheme;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.config.DorneNoLanguage;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.SettingsCards;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.widget.ColorPickerPopup;
import dorneno.ddrx.client.ui.widget.GlassColorSwatch;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Only the back button goes through the normal widget list. Every settings row is drawn, culled
 * and routed by hand in the methods below.
 */
public final class DorneNoSettingsScreen extends DorneNoScreen {

    private static final int MARGIN = 14;
    private static final int ROW_WIDTH = 300;
    private static final int LABEL_WIDTH = 150;
    private static final int ROW_HEIGHT = 26;
    private static final int ROW_GAP = 6;
    private static final int CONTENT_TOP = 44;
    private static final int FOOTER_H = 36;
    private static final int SCROLLBAR_W = 3;
    /**
     * One row height is passed to SmoothScroll as its step size.
     */
    private static final int SCROLL_STEP = ROW_HEIGHT;
    private static final int INNER_PAD = 8;

    /**
     * The screen returned to on close. It is also handed to the fresh instance built after a
     * language change, so Back still leads to the same place.
     */
    private final Screen parent;
    /**
     * Rows keep their unscrolled content positions here. Without this list they would neither draw
     * nor receive input, because they are never added as children.
     */
    private final List<SettingsEntry> settingsEntries = new ArrayList<>();
    private final List<LabelRow> labelRows = new ArrayList<>();
    private final SettingsCards cards = new SettingsCards();
    private final ColorPickerPopup uiColorPicker = new ColorPickerPopup();
    private ToggleSwitch connectToggle;
    private ToggleSwitch styleOverrideToggle;
    private PillButton creditsButton;
    private PillButton copyLogsButton;
    private PillButton backButton;
    /**
     * The row that took the last press inside the scroll band. Drag and release events go to it
     * until release clears it.
     */
    private SettingsEntry pointerWidget;

    /**
     * Vertical bounds of the visible scroll band in screen coordinates, set by computeLayout.
     */
    private int scrollTop;
    private int scrollBottom;
    private int containerBottom;
    private int panelX;
    private int fieldX;
    private int fieldWidth;
    /**
     * Content y just below the last card, used to derive the scroll range.
     */
    private int settingsBottom;

    private final SmoothScroll scroll = new SmoothScroll(SCROLL_STEP);
    /**
     * Set by the copy-logs button and read by that button's label supplier. Init clears it, so a
     * rebuild shows the normal label again.
     */
    private boolean logsCopiedFlash;

    public DorneNoSettingsScreen(Screen parent) {
        super(Component.translatable("dorneno.settings.title"), false);
        this.parent = parent;
    }

    @Override
    protected boolean showBrandMark() {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        settingsEntries.clear();
        labelRows.clear();
        // A theme cycle rebuilds the widgets in place and keeps the current scroll position. A
        // fresh open starts at the top.
        if (!isRebuild()) scroll.reset();
        logsCopiedFlash = false;
        // Must run before any row is built, because every position below is derived from these
        // fields.
        computeLayout();

        DorneNoConfig config = ConfigManager.get();
        cards.clear();
        // Returns the y of the first row inside the card, starting from scrollTop. All following y
        // values are content coordinates before scrolling.
        int y = cards.begin(Component.translatable("dorneno.settings.general"), scrollTop);
        addLabel(Component.translatable("dorneno.settings.language"), y);
        addEntry(new ValueStepper(fieldX, y, fieldWidth, 20,
                        () -> LanguageSwitcher.current(minecraft).label(),
                        () -> {
                            DorneNoLanguage next = LanguageSwitcher.current(minecraft).next();
                            // Applies the language, then shows a brand-new settings screen with
                            // the same parent instead of rebuilding this one.
                            LanguageSwitcher.apply(minecraft, next, () -> setScreenRevealed(new DorneNoSettingsScreen(parent)));
                        },
                        () -> {
                            DorneNoLanguage previous = LanguageSwitcher.current(minecraft).previous();
                            LanguageSwitcher.apply(minecraft, previous, () -> setScreenRevealed(new DorneNoSettingsScreen(parent)));
                        }),
                y);
        y += ROW_HEIGHT;

        y = cards.section(Component.translatable("dorneno.settings.appearance"), y);
        addLabel(Component.translatable("dorneno.settings.theme"), y);
        addEntry(new ValueStepper(fieldX, y, fieldWidth, 20,
                        () -> UiTheme.orDefault(config.uiTheme).label(),
                        () -> { config.uiTheme = UiTheme.orDefault(config.uiTheme).cycle(+1); rebuildWidgets(); },
                        () -> { config.uiTheme = UiTheme.orDefault(config.uiTheme).cycle(-1); rebuildWidgets(); }),
                y);
        y += ROW_HEIGHT;

        // The colour row exists only while the theme is CUSTOM, so every row after it sits one
        // ROW_HEIGHT lower in that case.
        if (UiTheme.orDefault(config.uiTheme) == UiTheme.CUSTOM) {
            addLabel(Component.translatable("dorneno.settings.theme_color"), y);
            // Narrow swatch aligned to the right edge of the field. With fieldWidth 150 it is 96
            // wide and starts at fieldX + 54.
            int tintW = Math.min(fieldWidth, 96);
            int tintX = fieldX + fieldWidth - tintW;
            int tintY = y;
            // A one-element array lets the picker callback reach the swatch before the variable
            // holding it is assigned.
            GlassColorSwatch[] tint = new GlassColorSwatch[1];
            tint[0] = new GlassColorSwatch(tintX, tintY, tintW, 20, config.uiThemeCustomColor, true,
                    c -> config.uiThemeCustomColor = c,
                    () -> uiColorPicker.open(tintX, tintY - Math.round(scroll.offset()), tintW, 20,
                            config.uiThemeCustomColor, true, c -> {
                                config.uiThemeCustomColor = c;
                                tint[0].setColor(c);
                            }, width, height));
            addEntry(tint[0], y);
            y += ROW_HEIGHT;
        }

        addLabel(Component.translatable("dorneno.settings.title_background_blur"), y);
        // Toggles are 40 wide and right-aligned in the field column.
        addEntry(new ToggleSwitch(fieldX + fieldWidth - 40, y, 40, 20,
                config.titleBackgroundBlur, v -> config.titleBackgroundBlur = v), y);
        y += ROW_HEIGHT;

        addLabel(Component.translatable("dorneno.settings.ui_animations"), y);
        addEntry(new ToggleSwitch(fieldX + fieldWidth - 40, y, 40, 20,
                config.uiAnimationsEnabled, v -> config.uiAnimationsEnabled = v), y);
        y += ROW_HEIGHT;

        y = cards.section(Component.translatable("dorneno.settings.overlays"), y);
        addLabel(Component.translatable("dorneno.settings.connect_overlays"), y);
        connectToggle = new ToggleSwitch(fieldX + fieldWidth - 40, y, 40, 20,
                config.connectAdjacentOverlays, value -> {
                    config.connectAdjacentOverlays = value;
                    // Turning connecting off also forces the style override off in the config and
                    // on its toggle. The null check covers the case where the override toggle does
                    // not exist.
                    if (!value) {
                        config.differentStyleOverride = false;
                        if (styleOverrideToggle != null) styleOverrideToggle.setValueQuietly(false);
                    }
                    updateStyleOverrideToggleState(config);
                });
        addEntry(connectToggle, y);
        y += ROW_HEIGHT;

        addLabel(Component.translatable("dorneno.settings.different_style_override"), y);
        styleOverrideToggle = new ToggleSwitch(fieldX + fieldWidth - 40, y, 40, 20,
                config.differentStyleOverride, value -> config.differentStyleOverride = value);
        addEntry(styleOverrideToggle, y);
        y += ROW_HEIGHT;

        addLabel(Component.translatable("dorneno.settings.snap_guides"), y);
        addEntry(new ToggleSwitch(fieldX + fieldWidth - 40, y, 40, 20,
                config.overlaySnapGuides, value -> config.overlaySnapGuides = value), y);
        y += ROW_HEIGHT;

        addLabel(Component.translatable("dorneno.settings.overlay_animations"), y);
        addEntry(new ToggleSwitch(fieldX + fieldWidth - 40, y, 40, 20,
                config.overlayAnimationsEnabled, value -> config.overlayAnimationsEnabled = value), y);
        y += ROW_HEIGHT;

        y = cards.section(Component.translatable("dorneno.settings.about"), y);
        // Splits the 300-wide row into two buttons with an 8 px gap. (300 - 8) / 2 = 146, so the
        // second button starts at panelX + 154 and is also 146 wide.
        int half = (ROW_WIDTH - 8) / 2;
        creditsButton = new PillButton(panelX, y, half, 20,
                Component.translatable("dorneno.settings.credits_licenses"),
                () -> closeWithAnimation(() -> minecraft.gui.setScreen(new CreditsLicensesScreen(this))));
        addEntry(creditsButton, y);
        copyLogsButton = new PillButton(panelX + half + 8, y, ROW_WIDTH - half - 8, 20,
                (Supplier<String>) () -> logsCopiedFlash
                        ? Component.translatable("dorneno.settings.copy_logs.done").getString()
                        : Component.translatable("dorneno.settings.copy_logs").getString(),
                () -> {
                    DiagnosticsLog.copyToClipboard();
                    logsCopiedFlash = true;
                });
        addEntry(copyLogsButton, y);
        y += ROW_HEIGHT;

        // Closes the last card and adds 8 px of bottom padding to the scrollable height.
        y = cards.end(y) + 8;
        this.settingsBottom = y;

        // Simplifies to settingsBottom - scrollBottom, clamped at zero. With settingsBottom 400
        // and scrollBottom 196 the range is 204, and content shorter than the band cannot scroll.
        scroll.setMaxScroll(Math.max(0, settingsBottom - scrollTop - (scrollBottom - scrollTop)));

        // Sets the override toggle's enabled state from the loaded config, since its change
        // callback has not run yet.
        updateStyleOverrideToggleState(config);

        // The back button sits in the footer, outside the scroll band. It is registered normally,
        // so it neither scrolls nor goes through the hit-testing below.
        int backY = this.height - FOOTER_H + 6;
        this.backButton = new PillButton(this.width / 2 - 100, backY, 200, 22, Component.translatable("gui.back"), this::onClose)
                .accent(true);
        this.addRenderableWidget(backButton);
    }

    private void computeLayout() {
        // Centres a ROW_WIDTH-wide row of 300. Labels take the left 150 px and fields fill the
        // right 150 px.
        this.panelX = this.width / 2 - 150;
        this.fieldX = panelX + LABEL_WIDTH;
        this.fieldWidth = LABEL_WIDTH;
        this.scrollTop = CONTENT_TOP + 8;
        // The container ends at the top of the footer, and the scroll band stops 8 px above that.
        this.containerBottom = this.height - FOOTER_H;
        this.scrollBottom = containerBottom - 8;
    }

    private void addLabel(Component label, int y) {
        labelRows.add(new LabelRow(label, y));
    }

    private void addEntry(AbstractWidget widget, int y) {
        // The widget's current x is stored with the content y, and both are used for hit-testing
        // against adjusted mouse events.
        settingsEntries.add(new SettingsEntry(widget, widget.getX(), y));
    }

    private int containerX1() {
        // A 480-wide container centred on screen, but never closer than MARGIN to either edge. At
        // width 400, (400 - 480) / 2 = -40 is raised to 14, so the container spans 14 to 386.
        return Math.max(MARGIN, (this.width - 480) / 2);
    }

    private int containerX2() {
        return this.width - containerX1();
    }

    @Override
    protected void renderScreenPanels(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        UiChrome.container(gfx, containerX1(), CONTENT_TOP - 6, containerX2(), this.containerBottom, CONTENT_RADIUS);
    }

    @Override
    protected void prepareFrameAnimations() {
        // Advances the scroll animation once per frame before anything reads the offset.
        scroll.tick();
    }

    @Override
    protected void renderScreenContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        float scrollOffset = scroll.offset();
        int scissorLeft = containerX1() + 4;
        int scissorRight = containerX2() - 4;
        // Clips to the container's inner area between the band limits, so translated rows cannot
        // spill over the header or footer.
        UiScissor.enable(gfx, scissorLeft, scrollTop, scissorRight, scrollBottom);
        gfx.pose().pushMatrix();
        gfx.pose().translate(0.0F, -scrollOffset);

        // Rows draw at unscrolled positions under the translation, so mouse y is moved into
        // content space for hover. Mouse x needs no change.
        int adjustedMY = mouseY + Math.round(scrollOffset);
        cards.draw(gfx, this.font, panelX - 10, panelX + ROW_WIDTH + 10, scrollOffset, scrollTop, scrollBottom);

        for (SettingsEntry entry : settingsEntries) {
            float sy = entry.baseY() - scrollOffset;
            // Skips rows that lie wholly above or below the visible band.
            if (sy + ROW_HEIGHT > scrollTop && sy < scrollBottom) {
                entry.widget().extractRenderState(gfx, mouseX, adjustedMY, partialTick);
            }
        }

        for (LabelRow row : labelRows) {
            float sy = row.y() - scrollOffset;
            if (sy + this.font.lineHeight > scrollTop && sy < scrollBottom) {
                int labelColor = UiPalette.label();
                // The row is found by comparing resolved text, because labels are stored without
                // any link to their widget.
                if (row.label().getString().equals(Component.translatable("dorneno.settings.different_style_override").getString())
                        && styleOverrideToggle != null && !styleOverrideToggle.active) {
                    // Dimmed label while the style override toggle is disabled
                    labelColor = -9668988;
                }
                DorneNoText.drawUiString(gfx, this.font, row.label(), panelX, row.y() + 6,
                        labelColor, UiPalette.labelShadow(), false);
            }
        }
        gfx.pose().popMatrix();
        gfx.disableScissor();

        if (scroll.canScroll()) {
            float maxScroll = scroll.maxScroll();
            int trackH = scrollBottom - scrollTop;
            // The thumb length is proportional to the visible share, with a minimum of 20. With a
            // track of 144 and a range of 204, 144 * 144 / 348 gives 59, and the thumb then
            // travels the remaining 85 px as the offset goes from 0 to 204.
            int barH = Math.max(20, (int) (trackH * trackH / (trackH + maxScroll)));
            int barY = scrollTop + (int) (scrollOffset * (trackH - barH) / maxScroll);
            // Drawn at the screen's right edge after the scissor is released, in screen
            // coordinates.
            int barX = this.width - SCROLLBAR_W - 2;
            GlassPanel.fillRounded(gfx, barX, barY, barX + SCROLLBAR_W, barY + barH, 1, UiPalette.scrollThumb());
        }

        // Drawn last and untranslated, so the popup sits over the scrolled rows.
        uiColorPicker.extractRenderState(gfx, this.font, mouseX, mouseY, partialTick);
    }

    private MouseButtonEvent adjust(MouseButtonEvent event) {
        // Only y is shifted, and by the unrounded offset, which is the inverse of the draw
        // translation.
        return new MouseButtonEvent(event.x(), event.y() + scroll.offset(), event.buttonInfo());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (uiColorPicker.mouseClicked(event, doubleClick)) return true;
        // Any click outside an open popup only closes it and is consumed, so the row beneath does
        // not react.
        if (uiColorPicker.isVisible() && !uiColorPicker.contains(event.x(), event.y())) {
            uiColorPicker.close();
            return true;
        }
        // Cleared on every press, so an earlier capture cannot carry over to a new press.
        pointerWidget = null;
        // Strict bounds on the visible band keep rows hidden under the header or footer from being
        // clicked.
        if (event.y() > scrollTop && event.y() < scrollBottom && event.x() > containerX1() && event.x() < containerX2()) {
            MouseButtonEvent adj = adjust(event);
            for (SettingsEntry entry : settingsEntries) {
                double lx = adj.x() - entry.baseX();
                double ly = adj.y() - entry.baseY();
                // The first entry whose box holds the adjusted point gets the event, and its
                // result is returned even when it is false.
                if (lx >= 0 && lx < entry.widget().getWidth() && ly >= 0 && ly < entry.widget().getHeight()) {
                    pointerWidget = entry;
                    return entry.widget().mouseClicked(adj, doubleClick);
                }
            }
        }
        // Reached for clicks outside the band or outside all rows, which lets the base class
        // handle the back button.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (uiColorPicker.mouseDragged(event, dragX, dragY)) return true;
        // A drag keeps going to the pressed row even after the pointer leaves the band.
        if (pointerWidget != null) return pointerWidget.widget().mouseDragged(adjust(event), dragX, dragY);
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (uiColorPicker.mouseReleased(event)) return true;
        if (pointerWidget != null) {
            boolean handled = pointerWidget.widget().mouseReleased(adjust(event));
            // Release ends the capture, whether or not the widget handled the event.
            pointerWidget = null;
            return handled;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel scrolls anywhere within the container width and band, with inclusive bounds
        // unlike clicks. Everything else goes to the base class.
        if (mouseX >= containerX1() && mouseX <= containerX2() && mouseY >= scrollTop && mouseY <= scrollBottom) {
            scroll.onWheel(scrollY);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (uiColorPicker.isVisible()) {
            // While the popup is open every key is consumed, and a key the popup does not handle
            // closes it.
            if (!uiColorPicker.handleKey(event)) uiColorPicker.close();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Characters reach the base class unless the open popup handles them.
        if (uiColorPicker.isVisible() && uiColorPicker.handleChar(event)) return true;
        return super.charTyped(event);
    }

    private void updateStyleOverrideToggleState(DorneNoConfig config) {
        if (styleOverrideToggle == null) return;
        // The override toggle is usable only while connecting is on, and its value is cleared
        // whenever connecting is off.
        styleOverrideToggle.active = config.connectAdjacentOverlays;
        if (!config.connectAdjacentOverlays) styleOverrideToggle.setValueQuietly(false);
    }

    @Override
    public void onClose() {
        // ConfigManager.save is handed to the close transition, so changes are written only when
        // the screen closes through this path.
        closeToRevealed(parent, ConfigManager::save);
    }

    /**
     * baseX and baseY are the widget's unscrolled content position at the time it was added.
     */
    private record SettingsEntry(AbstractWidget widget, int baseX, int baseY) {}

    private record LabelRow(Component label, int y) {}
}
