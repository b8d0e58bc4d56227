/*
 * Builds and runs the settings screen for one overlay module: a scrollable column of labelled
 * controls on the left and, when the module asks for it, a live preview of its preview modules on
 * the right. init lays out the columns, then feeds each row through a SettingsRowHost whose shared
 * cursor hands out y positions, recording widgets, labels, notes and dividers in lists rather than
 * registering them as screen children. Rendering and mouse and key routing walk those lists
 * directly, shifting by the SmoothScroll offset, and an open ColorPickerPopup takes input ahead of
 * everything else. Most appearance edits go through forLinked so every linked module's config
 * changes together, and controls that show or hide other rows call reloadSettingsRows to rebuild
 * the list.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.PreviewBackdrop;
import dorneno.ddrx.client.config.UiTheme;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.PanelRenderer;
import dorneno.ddrx.client.render.PerformanceSurface;
import dorneno.ddrx.client.render.UiScissor;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.FitText;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.SettingsCards;
import dorneno.ddrx.client.ui.ThemedText;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.widget.ColorPickerPopup;
import dorneno.ddrx.client.ui.widget.GlassColorSwatch;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Settings rows live in content coordinates that start at scrollTop; only the Done button and the
 * preview backdrop stepper are registered with the screen, so the rest depend on the manual draw
 * and input code below.
 */
public final class ModuleDetailScreen extends DorneNoScreen {

    /**
     * Each nextRowY call advances the cursor by ROW_HEIGHT, and the WIDGET_HEIGHT control sits at
     * the top of that slot, leaving the remainder as spacing between rows.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int WIDGET_HEIGHT = 14;
    private static final int TOGGLE_WIDTH = 30;
    private static final int INNER_PAD = 10;
    private static final int MARGIN = 12;
    private static final int COLUMN_GAP = 10;
    private static final int SETTINGS_TOP = 36;
    private static final int BOTTOM_MARGIN = 8;
    private static final int DONE_HEIGHT = 16;
    private static final int DONE_BOTTOM_PAD = 8;
    /**
     * Thumb width of the hand-drawn scrollbar at the right edge of the left panel.
     */
    private static final int SCROLLBAR_W = 3;
    /**
     * Wheel step handed to SmoothScroll.
     */
    private static final int SCROLL_STEP = 24;
    /**
     * In computeLayout the label column takes whatever is left after reserving this control width,
     * but stays between 80 and MAX_LABEL_W.
     */
    private static final int MIN_CONTROL_W = 124;
    private static final int MAX_LABEL_W = 112;
    private static final int SECTION_HEIGHT = 18;
    private static final int DIVIDER_HEIGHT = 12;
    private static final int SWATCH_W = 74;
    private static final int PREVIEW_FOOTER = 26;

    private final Screen parent;
    private final OverlayModule module;
    /**
     * Widgets with the position they were created at; these coordinates are in unscrolled content
     * space and drive both culling and hit-testing.
     */
    private final List<SettingsEntry> settingsEntries = new ArrayList<>();
    private final List<LabelRow> labelRows = new ArrayList<>();
    private final List<NoteRow> noteRows = new ArrayList<>();
    /**
     * Only plain dividers are added here by the host; the titled flag picks the row height and
     * whether a header with a trailing rule is drawn.
     */
    private final List<SectionRow> sectionRows = new ArrayList<>();

    private PillButton doneButton;
    /**
     * Everything from here to settingsBottom is recomputed by computeLayout and init on each
     * rebuild, so it is only valid after init has run.
     */
    private int leftPanelX;
    private int leftPanelW;
    private int rightPanelX;
    private int rightPanelW;
    private int contentBottom;
    /**
     * scrollTop and scrollBottom bound the clipped, scrollable strip in screen coordinates.
     */
    private int scrollTop;
    private int scrollBottom;
    private int panelX;
    private int fieldX;
    private int fieldWidth;
    private int labelWidth;
    private int settingsBottom;

    private final SmoothScroll scroll = new SmoothScroll(SCROLL_STEP);
    /**
     * Entry that received the last press inside the settings area, so drags and the release reach
     * it even if the pointer leaves the widget.
     */
    private SettingsEntry pointerWidget;
    /**
     * Created on first use by openColorPicker and reused afterwards.
     */
    private ColorPickerPopup colorPicker;

    public ModuleDetailScreen(Screen parent, OverlayModule module) {
        super(module.displayName());
        this.parent = parent;
        this.module = module;
    }

    /**
     * Callbacks call this when a change adds or removes dependent rows; rebuildWidgets re-enters
     * init, which clears all row lists and skips the scroll reset when isRebuild() reports true,
     * so the view stays in place.
     */
    public void reloadSettingsRows() {
        rebuildWidgets();
    }

    private final SettingsCards cards = new SettingsCards();
    private ValueStepper backdropStepper;

    /**
     * Static so the state outlives the screen: init records the module shown, and markMenuClosed
     * stamps when the menu was left.
     */
    private static String lastModuleId;
    private static long menuClosedAt;
    private static final long RESUME_WINDOW_MS = 5_000L;

    public static void markMenuClosed() {
        menuClosedAt = System.currentTimeMillis();
    }

    /**
     * Reopens the last viewed module only if a module id was recorded and the menu closed no more
     * than RESUME_WINDOW_MS ago; e.g. closing at t and calling at t+4000 ms resumes, while t+6000
     * ms returns fallback, as does an id the registry no longer knows.
     */
    public static Screen resumeOr(Screen fallback) {
        if (lastModuleId == null
                || System.currentTimeMillis() - menuClosedAt > RESUME_WINDOW_MS) {
            return fallback;
        }
        OverlayModule module = OverlayModuleRegistry.byId(lastModuleId);
        if (module == null) return fallback;
        // The rebuilt chain puts a ModBrowserScreen between the detail screen and fallback, so
        // leaving the detail screen lands on the browser.
        return new ModuleDetailScreen(new ModBrowserScreen(fallback), module);
    }

    @Override
    protected void init() {
        lastModuleId = module.id();
        super.init();
        cards.clear();
        settingsEntries.clear();
        labelRows.clear();
        noteRows.clear();
        sectionRows.clear();
        // A fresh open starts at the top; a rebuild keeps the current offset.
        if (!isRebuild()) scroll.reset();
        // Layout must be computed before any row is created, since the host reads fieldX,
        // fieldWidth and panelX and the first card starts at scrollTop.
        computeLayout();

        ModuleConfig cfg = module.config();
        // One-element array so the anonymous host can advance the shared y cursor; it starts at
        // the value cards.begin returns for the General card opened at scrollTop.
        int[] cursor = {cards.begin(Component.translatable("dorneno.settings.general"), scrollTop)};
        SettingsRowHost host = new SettingsRowHost() {
            @Override
            public int rowX() {
                return fieldX;
            }

            @Override
            public int rowWidth() {
                return fieldWidth;
            }

            // Returns the current y and then reserves ROW_HEIGHT below it, so each call yields a
            // fresh row; calling it twice for one control leaves an empty row.
            @Override
            public int nextRowY() {
                int y = cursor[0];
                cursor[0] += ROW_HEIGHT;
                return y;
            }

            @Override
            public int widgetHeight() {
                return WIDGET_HEIGHT;
            }

            @Override
            public int toggleWidth() {
                return TOGGLE_WIDTH;
            }

            @Override
            public <W extends AbstractWidget> W addRow(W w) {
                styleModuleWidget(w);
                settingsEntries.add(new SettingsEntry(w, w.getX(), w.getY()));
                return w;
            }

            @Override
            public void label(Component text, int y) {
                labelRows.add(new LabelRow(text, y));
            }

            // Wraps the text to the span from the label column to the field's right edge (at least
            // 40 px), gives each line lineHeight + 2, then adds 6 px before the next row.
            @Override
            public void note(Component text) {
                int width = fieldX + fieldWidth - panelX;
                for (FormattedCharSequence line : font.split(DorneNoFonts.ui(text), Math.max(40, width))) {
                    noteRows.add(new NoteRow(line, cursor[0]));
                    cursor[0] += font.lineHeight + 2;
                }
                cursor[0] += 6;
            }

            @Override
            public void section(Component title) {
                // The card helper draws the title and returns the y where rows under it continue.
                cursor[0] = cards.section(title, cursor[0]);
            }

            @Override
            public void divider() {
                // Four pixels of space above, then a DIVIDER_HEIGHT band whose rule is drawn 6 px
                // down by renderScreenContent.
                cursor[0] += 4;
                int y = cursor[0];
                cursor[0] += DIVIDER_HEIGHT;
                sectionRows.add(new SectionRow(Component.empty(), y, false));
            }

            @Override
            public void addColorRow(Component label, int initialColor, boolean includeAlpha, IntConsumer onChange) {
                // Takes its own row via nextRowY, unlike the screen-level calls below, which pass
                // a y they already reserved.
                ModuleDetailScreen.this.addColorRow(this, label, nextRowY(), initialColor, includeAlpha, onChange);
            }
        };

        int wh = host.widgetHeight();
        int tw = host.toggleWidth();

        int ey = host.nextRowY();
        host.label(Component.translatable("dorneno.settings.enabled"), ey);
        ModuleAvailability availability = module.availability();
        // The switch shows on only when the config says enabled and the module is available, and
        // it is made inactive when unavailable so it cannot be switched on.
        ToggleSwitch enabledToggle = new ToggleSwitch(fieldX + fieldWidth - tw, ey, tw, wh,
                cfg.enabled && availability.isAvailable(), module::setEnabled);
        enabledToggle.active = availability.isAvailable();
        host.addRow(enabledToggle);
        // An unavailable module gets an extra muted row with its reason, or a generic translated
        // message when the reason text is blank.
        if (!availability.isAvailable()) {
            int ry = host.nextRowY();
            Component reason = availability.reason().getString().isBlank()
                    ? Component.translatable("dorneno.browser.unavailable")
                    : availability.reason();
            host.label(reason.copy().withStyle(s -> s.withColor(UiPalette.textMuted())), ry);
        }

        // Appearance rows read the current value from this module's cfg but write through
        // forLinked, so linked modules stay in step.
        if (module.isHudElement() && module.showsPanelSettings()) {
            host.section(Component.translatable("dorneno.settings.appearance"));

            int themeY = host.nextRowY();
            host.label(Component.translatable("dorneno.settings.theme"), themeY);
            host.addRow(new ValueStepper(fieldX, themeY, fieldWidth, wh,
                    () -> UiTheme.orDefault(cfg.frostedTheme).label(),
                    () -> forLinked(c -> { c.frostedTheme = UiTheme.orDefault(c.frostedTheme).cycleModule(1); c.frostedThemeChosen = true; }),
                    () -> forLinked(c -> { c.frostedTheme = UiTheme.orDefault(c.frostedTheme).cycleModule(-1); c.frostedThemeChosen = true; })));

            int bmy = host.nextRowY();
            host.label(Component.translatable("dorneno.settings.background_mode"), bmy);
            // Changing the background mode rebuilds the rows because the gradient end and axis
            // rows exist only for gradient modes.
            host.addRow(new ValueStepper(fieldX, bmy, fieldWidth, wh,
                    () -> backgroundModeLabel(cfg.backgroundMode),
                    () -> { forLinked(c -> c.backgroundMode = nextBackgroundMode(c.backgroundMode, 1)); reloadSettingsRows(); },
                    () -> { forLinked(c -> c.backgroundMode = nextBackgroundMode(c.backgroundMode, -1)); reloadSettingsRows(); }));

            int bcy = host.nextRowY();
            // Only this colour row passes allowGradient true, which lets its picker switch the
            // background between solid and gradient.
            addColorRow(host, Component.translatable("dorneno.settings.background_color"), bcy,
                    cfg.customBackgroundColor, true, argb -> forLinked(c -> c.customBackgroundColor = argb), true);

            if (cfg.backgroundMode.isGradient()) {
                int gey = host.nextRowY();
                addColorRow(host, Component.translatable("dorneno.settings.gradient_end"), gey,
                        cfg.gradientEndColor, true, argb -> forLinked(c -> c.gradientEndColor = argb), false);
                int gay = host.nextRowY();
                host.label(Component.translatable("dorneno.settings.gradient_axis"), gay);
                // The axis has two values, so both stepper directions just flip
                // gradientHorizontal.
                host.addRow(new ValueStepper(fieldX, gay, fieldWidth, wh,
                        () -> Component.translatable(cfg.gradientHorizontal
                                ? "dorneno.settings.gradient_horizontal"
                                : "dorneno.settings.gradient_vertical"),
                        () -> forLinked(c -> c.gradientHorizontal = !c.gradientHorizontal),
                        () -> forLinked(c -> c.gradientHorizontal = !c.gradientHorizontal)));
            }

            int outlineY = host.nextRowY();
            host.label(Component.translatable("dorneno.settings.outline"), outlineY);
            // Outline and text shadow toggles rebuild the rows because each shows a dependent row
            // only while on.
            host.addRow(new ToggleSwitch(fieldX + fieldWidth - tw, outlineY, tw, wh, cfg.outlineEnabled, v -> { forLinked(c -> c.outlineEnabled = v); reloadSettingsRows(); }));
            if (cfg.outlineEnabled) {
                int ocy = host.nextRowY();
                addColorRow(host, Component.translatable("dorneno.settings.outline_color"), ocy,
                        cfg.outlineColor, true, argb -> forLinked(c -> c.outlineColor = argb));
            }

            int tsy = host.nextRowY();
            host.label(Component.translatable("dorneno.settings.text_shadow"), tsy);
            host.addRow(new ToggleSwitch(fieldX + fieldWidth - tw, tsy, tw, wh, cfg.textShadow, v -> { forLinked(c -> c.textShadow = v); reloadSettingsRows(); }));
            if (cfg.textShadow) {
                int sdy = host.nextRowY();
                host.label(Component.translatable("dorneno.settings.shadow_depth"), sdy);
                // Slider from 0 to 1 in 0.05 steps, labelled as a percentage: 0.35 reads "35%".
                host.addRow(new GlassSlider(fieldX, sdy, fieldWidth, wh, 0.0, 1.0, 0.05, cfg.shadowDepth,
                        v -> Component.literal(String.format(Locale.ROOT, "%.0f%%", v * 100.0)),
                        v -> forLinked(c -> c.shadowDepth = (float) v)));
            }
        }

        if (module.isHudElement() && module.isScalable()) {
            int scY = host.nextRowY();
            host.label(Component.translatable("dorneno.settings.scale"), scY);
            // Scale slider from 0.5 to 2.0 in 0.05 steps, labelled with two decimals: 1.25 reads
            // "1.25x".
            host.addRow(new GlassSlider(fieldX, scY, fieldWidth, wh, 0.5, 2.0, 0.05, cfg.scale,
                    v -> Component.literal(String.format(Locale.ROOT, "%.2fx", v)),
                    v -> forLinked(c -> c.scale = (float) v)));
        }

        // Slot colours and effects are written straight to this module's cfg, not through
        // forLinked.
        if (module.showsColorSlotsInDetail()) {
            if (!module.colorSlots().isEmpty()) {
                host.section(Component.translatable("dorneno.settings.colors_effects"));
            }
            for (ColorSlot slot : module.colorSlots()) {
                int cy = host.nextRowY();
                addColorRow(host, slot.label(), cy,
                        cfg.textColors.getOrDefault(slot.key(), slot.defaultColor()),
                        slot.alpha(), argb -> cfg.setTextColor(slot.key(), argb));
                int effectY = host.nextRowY();
                host.label(Component.translatable("dorneno.settings.color_effect"), effectY);
                host.addRow(new ValueStepper(host.rowX(), effectY, host.rowWidth(), wh,
                        () -> Component.translatable("dorneno.color_effect."
                                + cfg.extraString("colorMode." + slot.key(), "SOLID").toLowerCase(Locale.ROOT)),
                        () -> { cycleColorMode(cfg, slot, 1); reloadSettingsRows(); },
                        () -> { cycleColorMode(cfg, slot, -1); reloadSettingsRows(); }));
                // The effect string decides the follow-up rows: an end colour for ANIMATED,
                // GRADIENT and GRADIENT_ANIMATED, and a speed setting for every non-SOLID effect
                // except GRADIENT.
                String effect = cfg.extraString("colorMode." + slot.key(), "SOLID");
                if (!"SOLID".equals(effect)) {
                    if ("ANIMATED".equals(effect) || "GRADIENT".equals(effect)
                            || "GRADIENT_ANIMATED".equals(effect)) {
                        addColorRow(host, Component.translatable("dorneno.settings.gradient_end"), host.nextRowY(),
                                cfg.extraInt("colorEnd." + slot.key(), 0xFF76C7FF),
                                slot.alpha(), v -> cfg.setExtra("colorEnd." + slot.key(), v));
                    }
                    if (!"GRADIENT".equals(effect)) {
                        ModuleSettings.number(host, cfg, "colorSpeed." + slot.key(),
                                "Animation speed %", 100, 10, 300);
                    }
                }
            }
        }

        // The module adds its own rows through the same host, so they continue from the cursor
        // left by the built-in rows.
        module.buildExtraSettings(host, cfg);

        // cards.end closes the open card and returns the y below it; settingsBottom adds 4 px of
        // slack.
        cursor[0] = cards.end(cursor[0]);
        settingsBottom = cursor[0] + 4;
        int visibleH = scrollBottom - scrollTop;
        // Maximum scroll is how far content runs past the visible strip: with scrollTop 46,
        // scrollBottom 300 and settingsBottom 400, it is 400 - 46 - 254 = 100; short content gives
        // 0.
        scroll.setMaxScroll(Math.max(0, settingsBottom - scrollTop - visibleH));

        int doneW = 80;
        // Centred horizontally in the left panel, with its bottom edge BOTTOM_MARGIN above
        // contentBottom.
        doneButton = new PillButton(leftPanelX + leftPanelW / 2 - doneW / 2,
                contentBottom - BOTTOM_MARGIN - DONE_HEIGHT, doneW, DONE_HEIGHT,
                Component.translatable("gui.done"), this::onClose).accent(true).cornerRadius(6);
        addRenderableWidget(doneButton);

        // Reset on each init so a module without a preview holds no stale stepper from an earlier
        // build.
        backdropStepper = null;
        if (module.showsDetailPreview()) {
            // At most 180 px wide, centred in the preview panel just above its bottom padding; the
            // preview setting is global in ConfigManager, not per module.
            int bw = Math.min(rightPanelW - 20, 180);
            backdropStepper = new ValueStepper(rightPanelX + (rightPanelW - bw) / 2,
                    contentBottom - INNER_PAD - WIDGET_HEIGHT - 2, bw, WIDGET_HEIGHT,
                    () -> Component.translatable("dorneno.settings.preview_backdrop")
                            .append(": ")
                            .append(PreviewBackdrop.orDefault(ConfigManager.get().previewBackdrop).label()),
                    () -> ConfigManager.get().previewBackdrop = PreviewBackdrop
                            .orDefault(ConfigManager.get().previewBackdrop).cycle(1),
                    () -> ConfigManager.get().previewBackdrop = PreviewBackdrop
                            .orDefault(ConfigManager.get().previewBackdrop).cycle(-1));
            backdropStepper.cornerRadius(7);
            addRenderableWidget(backdropStepper);
        }
    }

    /**
     * Area slots cycle through four effects and other slots through three, wrapping with floorMod.
     * An unknown stored value gives index -1, so +1 lands on SOLID and -1 lands on
     * GRADIENT_ANIMATED for areas (floorMod(-2, 4) = 2) or ANIMATED otherwise (floorMod(-2, 3) =
     * 1).
     */
    private static void cycleColorMode(ModuleConfig cfg, ColorSlot slot, int delta) {
        String key = slot.key();
        String[] modes = slot.area()
                ? new String[]{"SOLID", "GRADIENT", "GRADIENT_ANIMATED", "CHROMA"}
                : new String[]{"SOLID", "ANIMATED", "CHROMA"};
        int i = Arrays.asList(modes).indexOf(cfg.extraString("colorMode." + key, "SOLID"));
        cfg.setExtra("colorMode." + key, modes[Math.floorMod(i + delta, modes.length)]);
    }

    /**
     * Example for width 480 with a preview: totalW = 446, leftPanelW = max(220, 276) = 276,
     * rightPanelW = 170, rightPanelX = 298; contentW = 232, labelWidth = min(112, max(80, 108)) =
     * 108, fieldX = 32 + 108 = 140, fieldWidth = 124.
     */
    private void computeLayout() {
        contentBottom = height - BOTTOM_MARGIN;
        int totalW = width - MARGIN * 2 - COLUMN_GAP;
        boolean split = module.showsDetailPreview();
        leftPanelW = split ? Math.max(220, totalW * 62 / 100) : totalW;
        // Caps the settings column so the preview column keeps at least 140 px.
        if (split && leftPanelW > totalW - 140) leftPanelW = totalW - 140;
        rightPanelW = split ? totalW - leftPanelW : 0;
        leftPanelX = MARGIN;
        rightPanelX = leftPanelX + leftPanelW + COLUMN_GAP;

        int doneReserve = DONE_HEIGHT + DONE_BOTTOM_PAD + 4;
        scrollTop = SETTINGS_TOP + 10;
        // The bottom of the scroll strip leaves room for the Done button and its padding.
        scrollBottom = contentBottom - doneReserve;
        panelX = leftPanelX + INNER_PAD + 10;
        int contentW = leftPanelW - INNER_PAD * 2 - 20 - 4;
        labelWidth = Math.min(MAX_LABEL_W, Math.max(80, contentW - MIN_CONTROL_W));
        fieldX = panelX + labelWidth;
        fieldWidth = Math.max(72, contentW - labelWidth);
    }


    @Override
    protected void renderScreenPanels(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        super.renderScreenPanels(gfx, mouseX, mouseY, partialTick);
        // Draws the rounded containers behind the content; the right one exists only when a
        // preview is shown.
        UiChrome.container(gfx, leftPanelX, SETTINGS_TOP, leftPanelX + leftPanelW, contentBottom, CONTENT_RADIUS);
        if (module.showsDetailPreview()) {
            UiChrome.container(gfx, rightPanelX, SETTINGS_TOP, rightPanelX + rightPanelW, contentBottom, CONTENT_RADIUS);
        }
    }

    @Override
    protected void prepareFrameAnimations() {
        scroll.tick();
    }

    @Override
    protected void renderScreenContent(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // One offset sample is used for drawing, culling and the shifted mouse y, so all of them
        // agree within a frame.
        float scrollOffset = scroll.offset();

        if (module.showsDetailPreview()) renderPreview(gfx);
        int scissorLeft = leftPanelX + 4;
        int scissorRight = leftPanelX + leftPanelW - 4;
        // Clips the scroll strip, inset 4 px from the panel sides, then shifts the pose up by the
        // offset so content-space coordinates draw in place.
        UiScissor.enable(gfx, scissorLeft, scrollTop, scissorRight, scrollBottom);
        gfx.pose().pushMatrix();
        gfx.pose().translate(0, -scrollOffset);
        // Widgets are drawn in content space, so the mouse y is moved into the same space for
        // hover checks.
        int adjustedMY = mouseY + Math.round(scrollOffset);

        cards.draw(gfx, font, leftPanelX + INNER_PAD, leftPanelX + leftPanelW - INNER_PAD - 4,
                scrollOffset, scrollTop, scrollBottom);

        for (SettingsEntry e : settingsEntries) {
            float sy = e.baseY() - scrollOffset;
            // Culls widgets whose ROW_HEIGHT slot lies entirely outside the visible strip.
            if (sy + ROW_HEIGHT > scrollTop && sy < scrollBottom) {
                e.widget().extractRenderState(gfx, mouseX, adjustedMY, partialTick);
            }
        }

        // Labels are fitted to the label column minus 6 px so they never run into the controls.
        int maxLabelPx = labelWidth - 6;
        for (LabelRow row : labelRows) {
            float sy = row.y() - scrollOffset;
            if (sy + font.lineHeight > scrollTop && sy < scrollBottom) {
                FitText.draw(gfx, font, DorneNoFonts.ui(row.label()), panelX, panelX + maxLabelPx,
                        row.y() + 7.0f, UiPalette.label(), UiPalette.labelShadow(), 0f);
            }
        }
        for (NoteRow row : noteRows) {
            float sy = row.y() - scrollOffset;
            if (sy + font.lineHeight > scrollTop && sy < scrollBottom) {
                gfx.text(font, row.line(), panelX, row.y() + 2, UiPalette.label(), UiPalette.labelShadow());
            }
        }

        int sectionWidth = leftPanelW - INNER_PAD * 2;
        for (SectionRow row : sectionRows) {
            int rowH = row.titled() ? SECTION_HEIGHT : DIVIDER_HEIGHT;
            float sy = row.y() - scrollOffset;
            // Skips rows fully above or below the strip, using the height chosen by the titled
            // flag.
            if (sy + rowH <= scrollTop || sy >= scrollBottom) continue;
            int x1 = panelX;
            int x2 = panelX + sectionWidth;
            if (row.titled()) {
                Component styled = DorneNoFonts.uiHeader(row.title());
                int textY = row.y() + Math.max(0, (SECTION_HEIGHT - font.lineHeight) / 2);
                DorneNoText.drawUiString(gfx, font, row.title(), x1, textY, 0xFFE4EAF2, false, true);
                int lineY = textY + font.lineHeight / 2;
                // The rule starts 8 px after the header text and is drawn only if room remains
                // before the right edge.
                int lineX = x1 + font.width(styled) + 8;
                if (lineX < x2) gfx.fill(lineX, lineY, x2, lineY + 1, 0x38FFFFFF);
            } else {
                int lineY = row.y() + 6;
                gfx.fill(x1, lineY, x2, lineY + 1, 0x28FFFFFF);
            }
        }

        // The pose and scissor are undone before the scrollbar and popup so those draw in plain
        // screen space.
        gfx.pose().popMatrix();
        gfx.disableScissor();

        if (scroll.canScroll()) {
            float maxScroll = scroll.maxScroll();
            int trackH = scrollBottom - scrollTop;
            // Thumb height is trackH scaled by the visible share, at least 10 px: trackH 200 and
            // maxScroll 100 give 200*200/300 = 133; at offset 50 the thumb sits 50*(200-133)/100 =
            // 33 px below scrollTop.
            int barH = Math.max(10, (int) (trackH * trackH / (trackH + maxScroll)));
            int barY = scrollTop + (int) (scrollOffset * (trackH - barH) / maxScroll);
            int barX = leftPanelX + leftPanelW - SCROLLBAR_W - 3;
            GlassPanel.fillRounded(gfx, barX, barY, barX + SCROLLBAR_W, barY + barH, 1, UiPalette.scrollThumb());
        }

        // The popup is ticked and drawn last so it sits above the settings and preview.
        if (colorPicker != null) {
            colorPicker.tick();
            if (colorPicker.isVisible()) colorPicker.extractRenderState(gfx, font, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Returns the label unchanged if it fits; otherwise cuts its plain string to leave room for
     * "..." (keeping at least 8 px of text), which drops any styling.
     */
    private Component truncateLabel(Component label, int maxWidth) {
        Component styled = DorneNoFonts.ui(label);
        if (font.width(styled) <= maxWidth) return label;
        String ellipsis = "...";
        int ellipsisW = font.width(ellipsis);
        String cut = font.plainSubstrByWidth(styled.getString(), Math.max(8, maxWidth - ellipsisW));
        return Component.literal(cut + ellipsis);
    }

    /**
     * Splits the preview body under the header into count equal slots with INNER_PAD gaps: bodyH
     * 200 and count 2 give slotH (200 - 10) / 2 = 95, with the second slot starting 105 px below
     * bodyTop.
     */
    private int[] previewSlot(int index, int count) {
        int areaX1 = rightPanelX + INNER_PAD;
        int areaY1 = SETTINGS_TOP + 10;
        int areaX2 = rightPanelX + rightPanelW - INNER_PAD;
        int areaY2 = contentBottom - INNER_PAD - PREVIEW_FOOTER;
        int header = font.lineHeight + INNER_PAD;
        int gap = count > 1 ? INNER_PAD : 0;
        int bodyTop = areaY1 + header;
        int bodyH = Math.max(1, areaY2 - bodyTop);
        int slotH = Math.max(1, (bodyH - gap * Math.max(0, count - 1)) / Math.max(1, count));
        int y1 = bodyTop + index * (slotH + gap);
        return new int[]{areaX1, y1, areaX2, y1 + slotH};
    }

    /**
     * Computes the scaled module size plus 4 px padding per side, fits it into the slot below the
     * name label (only present with several previews) and centres the result; renderPreview uses
     * these bounds for the panel and its draw origin.
     */
    private int[] previewPanelBounds(OverlayModule preview, int index, int count) {
        ModuleConfig cfg = preview.config();
        ModuleSize size = preview.measure(font, cfg);
        int cw = Math.max(1, Math.round(size.width() * cfg.scale));
        int ch = Math.max(1, Math.round(size.height() * cfg.scale));
        int pad = 4;
        int[] slot = previewSlot(index, count);
        int label = count > 1 ? font.lineHeight + 4 : 0;
        int availW = Math.max(1, slot[2] - slot[0]);
        int availH = Math.max(1, slot[3] - slot[1] - label);
        float fit = previewFitScale(cw + pad * 2, ch + pad * 2, availW, availH);
        int panelW = Math.max(1, Math.round((cw + pad * 2) * fit));
        int panelH = Math.max(1, Math.round((ch + pad * 2) * fit));
        int x = (slot[0] + slot[2] - panelW) / 2;
        int y = slot[1] + label + Math.max(0, (availH - panelH) / 2);
        return new int[]{x, y, x + panelW, y + panelH};
    }

    private void renderPreview(GuiGraphicsExtractor gfx) {
        List<OverlayModule> previews = module.previewModules();
        // At least 1 so previewSlot still yields a region and a backdrop is drawn even with an
        // empty preview list.
        int count = Math.max(1, previews.size());
        int areaX1 = rightPanelX + INNER_PAD;
        int areaX2 = rightPanelX + rightPanelW - INNER_PAD;
        gfx.text(font, DorneNoFonts.uiHeader(Component.translatable("dorneno.settings.preview")),
                areaX1 + 2, SETTINGS_TOP + 12, UiPalette.title(), UiPalette.textShadow());

        PreviewBackdrop backdrop = PreviewBackdrop.orDefault(
                ConfigManager.get().previewBackdrop);
        int[] first = previewSlot(0, count);
        int[] last = previewSlot(count - 1, count);
        // One backdrop spans from the first slot's top to the last slot's bottom, covering the
        // gaps between slots.
        drawPreviewBackdrop(gfx, backdrop, first[0], first[1] - 4,
                last[2], last[3] + 2);

        for (int i = 0; i < previews.size(); i++) {
            OverlayModule preview = previews.get(i);
            ModuleConfig cfg = preview.config();
            ModuleSize size = preview.measure(font, cfg);
            int cw = Math.max(1, Math.round(size.width() * cfg.scale));
            int ch = Math.max(1, Math.round(size.height() * cfg.scale));
            int pad = 4;
            int[] slot = previewSlot(i, count);
            if (count > 1) {
                int nameColor = backdrop == PreviewBackdrop.LIGHT
                        ? 0xFF3C4656 : 0xFFB9C2CF;
                ThemedText.untouched(() -> gfx.centeredText(font, DorneNoFonts.ui(preview.displayName()),
                        (slot[0] + slot[2]) / 2, slot[1], nameColor));
            }
            int[] panel = previewPanelBounds(preview, i, count);
            // Only modules that are HUD elements, use the shared overlay pass and use a panel
            // background get a panel drawn behind them.
            if (preview.usesSharedOverlayPass() && preview.isHudElement() && preview.usesPanelBackground()) {
                PanelRenderer.drawPanel(gfx, panel[0], panel[1], panel[2], panel[3], cfg,
                        ConfigManager.get().blurEnabled);
            }
            int paddedW = cw + pad * 2;
            int paddedH = ch + pad * 2;
            int max = Math.max(1, slot[2] - slot[0]);
            int slotH = slot[3] - slot[1];
            int labelH = count > 1 ? font.lineHeight + 4 : 0;
            // Repeats the fit from previewPanelBounds so the drawn content matches the panel it
            // was placed in.
            float fit = previewFitScale(paddedW, paddedH, max, Math.max(1, slotH - labelH));
            gfx.pose().pushMatrix();
            // Moves to the panel's top-left plus the scaled padding, then scales by the module
            // scale times the fit, so the module renders at its natural 0,0 origin.
            gfx.pose().translate(panel[0] + pad * fit, panel[1] + pad * fit);
            float drawScale = cfg.scale * fit;
            if (drawScale != 1.0f) gfx.pose().scale(drawScale, drawScale);
            ThemedText.untouched(() -> ThemedText.module(cfg,
                    () -> preview.extractRenderState(gfx, font, 0, 0, cfg)));
            gfx.pose().popMatrix();
        }
    }

    private void drawPreviewBackdrop(GuiGraphicsExtractor gfx, PreviewBackdrop backdrop,
                                     int x1, int y1, int x2, int y2) {
        // LIGHT, DARK and CHECKER fill a rounded area; other backdrop values draw nothing.
        int r = PerformanceSurface.uiRadius(10);
        switch (backdrop) {
            case LIGHT -> PerformanceSurface.fill(gfx, x1, y1, x2, y2, r, 0xFFE8ECF1);
            case DARK -> PerformanceSurface.fill(gfx, x1, y1, x2, y2, r, 0xFF14171D);
            case CHECKER -> {
                PerformanceSurface.fill(gfx, x1, y1, x2, y2, r, 0xFFC9CED4);
                int cell = 8;
                UiScissor.enable(gfx, x1 + 2, y1 + 2, x2 - 2, y2 - 2);
                // Each row of cells shifts by one cell on odd rows, giving the checker: the row at
                // y1 + 8 starts at x1 + 8, and cells repeat every 16 px and are clipped at x2 and
                // y2.
                for (int y = y1; y < y2; y += cell) {
                    int start = x1 + ((y - y1) / cell % 2) * cell;
                    for (int x = start; x < x2; x += cell * 2) {
                        gfx.fill(x, y, Math.min(x + cell, x2), Math.min(y + cell, y2), 0xFF9CA3AB);
                    }
                }
                gfx.disableScissor();
            }
            default -> {}
        }
    }

    /**
     * Snaps the fit scale to 2 when there is room for double size, to 1 when it fits at natural
     * size, and otherwise shrinks to the ratio, no lower than 0.35: ratios 2.4, 1.5 and 0.2 give
     * 2, 1 and 0.35.
     */
    private static float previewFitScale(int panelW, int panelH, int availW, int availH) {
        float ratio = Math.min((float) availW / panelW, (float) availH / panelH);
        if (ratio >= 2f) return 2f;
        if (ratio >= 1f) return 1f;
        return Math.max(0.35f, ratio);
    }

    // Shifts the event into the scrolled settings coordinate space.
    private MouseButtonEvent adjust(MouseButtonEvent event) {
        return new MouseButtonEvent(event.x(), event.y() + scroll.offset(), event.buttonInfo());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // While the picker is open every click is consumed: it goes to the picker, and a click
        // outside it closes the picker without reaching anything else.
        if (colorPicker != null && colorPicker.isVisible()) {
            if (colorPicker.mouseClicked(event, doubleClick)) return true;
            if (!colorPicker.contains(event.x(), event.y())) colorPicker.close();
            return true;
        }
        pointerWidget = null;
        // Presses inside the visible settings strip are hit-tested against the stored content
        // positions after shifting by the scroll offset; the first entry hit gets the event and
        // becomes the pointer widget.
        if (event.y() > scrollTop && event.y() < scrollBottom
                && event.x() > leftPanelX && event.x() < leftPanelX + leftPanelW) {
            MouseButtonEvent adj = adjust(event);
            for (SettingsEntry e : settingsEntries) {
                double lx = adj.x() - e.baseX();
                double ly = adj.y() - e.baseY();
                if (lx >= 0 && lx < e.widget().getWidth() && ly >= 0 && ly < e.widget().getHeight()) {
                    pointerWidget = e;
                    return e.widget().mouseClicked(adj, doubleClick);
                }
            }
        }
        // Presses outside the strip, or on empty rows, fall through to the registered widgets such
        // as the Done button.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (colorPicker != null && colorPicker.isVisible()) return colorPicker.mouseDragged(event, dragX, dragY);
        // Drags follow the widget that took the press, with coordinates moved into content space
        // like the press.
        if (pointerWidget != null) return pointerWidget.widget().mouseDragged(adjust(event), dragX, dragY);
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (colorPicker != null && colorPicker.isVisible() && colorPicker.mouseReleased(event)) return true;
        if (pointerWidget != null) {
            boolean handled = pointerWidget.widget().mouseReleased(adjust(event));
            // Cleared after the release so later drags are not routed to a widget that no longer
            // holds the pointer.
            pointerWidget = null;
            return handled;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling anywhere closes an open picker, since its anchor would no longer match the
        // moved swatch.
        if (colorPicker != null && colorPicker.isVisible()) colorPicker.close();
        if (mouseX >= leftPanelX && mouseX <= leftPanelX + leftPanelW
                && mouseY >= scrollTop && mouseY <= scrollBottom) {
            scroll.onWheel(scrollY);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (colorPicker != null && colorPicker.isVisible()) {
            // The picker consumes every key while open; a key it does not handle closes it.
            if (!colorPicker.handleKey(event)) colorPicker.close();
            return true;
        }
        // Keys go to the first focused settings widget that accepts them before the screen's
        // default handling.
        for (SettingsEntry e : settingsEntries) {
            if (e.widget().isFocused() && e.widget().keyPressed(event)) return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (colorPicker != null && colorPicker.isVisible() && colorPicker.handleChar(event)) return true;
        for (SettingsEntry e : settingsEntries) {
            if (e.widget().isFocused() && e.widget().charTyped(event)) return true;
        }
        return super.charTyped(event);
    }

    /**
     * Gives module-built buttons and steppers the same 6 px corners as this screen's own controls.
     */
    private static void styleModuleWidget(AbstractWidget w) {
        if (w instanceof PillButton pill) {
            pill.cornerRadius(6);
        } else if (w instanceof ValueStepper stepper) {
            stepper.cornerRadius(6);
        }
    }

    private void addColorRow(SettingsRowHost host, Component label, int y, int initialColor,
                             boolean includeAlpha, IntConsumer onChange) {
        addColorRow(host, label, y, initialColor, includeAlpha, onChange, false);
    }

    private void addColorRow(SettingsRowHost host, Component label, int y, int initialColor,
                             boolean includeAlpha, IntConsumer onChange, boolean allowGradient) {
        host.label(label, y);
        int swatchSize = host.widgetHeight();
        // The swatch is right-aligned in the field column and at most SWATCH_W wide.
        int swatchW = Math.min(fieldWidth, SWATCH_W);
        int swatchX = fieldX + fieldWidth - swatchW;
        // One-element holder lets the swatch's click callback refer to the swatch, which does not
        // exist yet when the lambda is created.
        GlassColorSwatch[] holder = new GlassColorSwatch[1];
        holder[0] = new GlassColorSwatch(swatchX, y, swatchW, swatchSize,
                initialColor, includeAlpha, onChange,
                () -> openColorPicker(holder[0], allowGradient));
        // When the background is already a gradient, the swatch shows the gradient so it matches
        // what the picker will open with.
        if (allowGradient && module.config().backgroundMode.isGradient()) {
            holder[0].setGradientPreview(true, module.config().gradientEndColor,
                    module.config().gradientHorizontal);
        }
        host.addRow(holder[0]);
    }

    private void openColorPicker(GlassColorSwatch swatch, boolean allowGradient) {
        if (colorPicker == null) colorPicker = new ColorPickerPopup();
        if (colorPicker.isVisible()) colorPicker.close();
        // The swatch's y is in content space, so the scroll offset is subtracted to anchor the
        // popup at its on-screen position.
        int anchorY = swatch.getY() - Math.round(scroll.offset());
        ModuleConfig cfg = module.config();
        if (allowGradient) {
            boolean startGradient = cfg.backgroundMode.isGradient();
            // For a solid background the gradient end starts equal to the current colour.
            int end = startGradient ? cfg.gradientEndColor : swatch.color();
            colorPicker.openGradient(swatch.getX(), anchorY, swatch.getWidth(),
                    swatch.getHeight(), swatch.color(), end, cfg.gradientHorizontal,
                    swatch.includeAlpha(), startGradient,
                    new ColorPickerPopup.GradientListener() {
                        @Override
                        public void onSolid(int argb) {
                            // Choosing solid drops any gradient background on linked modules to
                            // CUSTOM_COLOR and stores the colour, leaving non-gradient modes as
                            // they are.
                            swatch.clearGradient();
                            swatch.setColor(argb);
                            swatch.onChange().accept(argb);
                            forLinked(c -> {
                                if (c.backgroundMode.isGradient()) {
                                    c.backgroundMode = BackgroundMode.CUSTOM_COLOR;
                                }
                                c.customBackgroundColor = argb;
                            });
                        }

                        @Override
                        public void onGradient(int startArgb, int endArgb, boolean horizontal) {
                            // Choosing a gradient switches any non-gradient mode on linked modules
                            // to GRADIENT and stores both ends and the axis, then updates the
                            // swatch to match.
                            forLinked(c -> {
                                if (!c.backgroundMode.isGradient()) {
                                    c.backgroundMode = BackgroundMode.GRADIENT;
                                }
                                c.customBackgroundColor = startArgb;
                                c.gradientEndColor = endArgb;
                                c.gradientHorizontal = horizontal;
                            });
                            swatch.setGradient(startArgb, endArgb, horizontal);
                            swatch.onChange().accept(startArgb);
                        }
                    }, width, height);
        } else {
            colorPicker.open(swatch.getX(), anchorY, swatch.getWidth(), swatch.getHeight(),
                    swatch.color(), swatch.includeAlpha(), argb -> {
                        swatch.setColor(argb);
                        swatch.onChange().accept(argb);
                    }, width, height);
        }
    }

    private static Component backgroundModeLabel(BackgroundMode mode) {
        return switch (mode) {
            case NONE -> Component.translatable("dorneno.background.none");
            case STYLE_DEFAULT -> Component.translatable("dorneno.background.style_default");
            case CUSTOM_COLOR -> Component.translatable("dorneno.background.custom_color");
            case GRADIENT -> Component.translatable("dorneno.background.gradient");
            case GRADIENT_ANIMATED -> Component.translatable("dorneno.background.gradient_animated");
        };
    }

    /**
     * Applies the change to every module in linkedSettingsModules; the edited module is written
     * only if it appears in that list.
     */
    private void forLinked(Consumer<ModuleConfig> action) {
        for (OverlayModule linked : module.linkedSettingsModules()) {
            action.accept(linked.config());
        }
    }

    /**
     * Steps through BackgroundMode in declaration order and wraps at both ends, so stepping back
     * from the first value gives the last.
     */
    private static BackgroundMode nextBackgroundMode(BackgroundMode mode, int direction) {
        BackgroundMode[] values = BackgroundMode.values();
        return values[Math.floorMod(mode.ordinal() + direction, values.length)];
    }

    @Override
    public void onClose() {
        // Returns to the parent and hands ConfigManager::save to closeToRevealed along with it.
        closeToRevealed(parent, ConfigManager::save);
    }

    /**
     * Position captured when the widget was added, in unscrolled content coordinates.
     */
    private record SettingsEntry(AbstractWidget widget, int baseX, int baseY) {}
    private record LabelRow(Component label, int y) {}
    private record NoteRow(FormattedCharSequence line, int y) {}
    private record SectionRow(Component title, int y, boolean titled) {}
}
