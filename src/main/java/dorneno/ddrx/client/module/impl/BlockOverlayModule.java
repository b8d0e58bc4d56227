/*
 * Exposes the block outline settings and draws a static square preview of them; the module is
 * flagged as not a HUD element. Availability follows BlockOutlineCompats: when that reports no
 * support, the module is unavailable with its reason. Colors are stored under the keys outline,
 * outline_end, wall and wall_end. Color modes, line width and the wall toggle are stored as
 * extras. Which settings rows exist depends on current values, so changes that add or remove rows
 * call refreshDetailScreen to rebuild the open detail screen.
 */
package dorneno.ddrx.client.module.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import dorneno.ddrx.client.compat.outline.BlockOutlineCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.BlockOverlayColors;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Block outline overlay settings; the HUD rendering here only draws a square
 * preview of the configured outline and walls.
 */
public final class BlockOverlayModule extends OverlayModule {
    /**
     * The order sets the cycle of the mode stepper, and colorMode accepts only these spellings.
     */
    private static final String[] COLOR_MODES = {"SOLID", "GRADIENT", "ANIMATED", "CHROMA"};

    public BlockOverlayModule() { super("block_overlay"); }

    @Override public boolean showsDetailPreview() { return true; }
    @Override public boolean isHudElement() { return false; }
    @Override public boolean showsColorSlotsInDetail() { return false; }
    @Override public Component displayName() { return Component.translatable("dorneno.module.block_overlay.name"); }
    @Override public Component description() { return Component.translatable("dorneno.module.block_overlay.description"); }

    @Override
    public ModuleAvailability availability() {
        if (!BlockOutlineCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(BlockOutlineCompats.get().unavailableReason());
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(
                new ColorSlot("outline", Component.translatable("dorneno.module.block_overlay.outline_color"), 0xFFFFFFFF),
                new ColorSlot("outline_end", Component.translatable("dorneno.module.block_overlay.outline_end_color"), 0xFFB991FF),
                new ColorSlot("wall", Component.translatable("dorneno.module.block_overlay.wall_color"), 0x40FFFFFF, true),
                new ColorSlot("wall_end", Component.translatable("dorneno.module.block_overlay.wall_end_color"), 0x408AABFF, true));
    }

    /**
     * Fixed 80x80 box: a 56 px square with 12 px of margin on each side.
     */
    @Override public ModuleSize measure(final Font font, final ModuleConfig cfg) { return new ModuleSize(80, 80); }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor gfx, final Font font, final int x, final int y, final ModuleConfig cfg) {
        final int s = 56;
        final int left = x + 12;
        final int top = y + 12;
        // Paints one 1 px row at a time so colors can vary with row / 56, from 0 at the top toward
        // 1 at the bottom.
        for (int row = 0; row < s; row++) {
            if (cfg.extraBoolean("showWalls", false)) gfx.fill(left, top + row, left + s, top + row + 1,
                    BlockOverlayColors.color(cfg, "wall", row / (float) s));
            // The outline is filled after the wall on each row, so it covers the wall where they
            // overlap.
            final int outline = BlockOverlayColors.color(cfg, "outline", row / (float) s);
            // Width is clamped to 1..5 whatever is stored. Example: width 2 fills rows 0, 1, 54
            // and 55 fully, and only the 2 px side strips on rows 2 to 53.
            final int weight = Mth.clamp(cfg.extraInt("lineWidth", 2), 1, 5);
            if (row < weight || row >= s - weight) gfx.fill(left, top + row, left + s, top + row + 1, outline);
            else {
                gfx.fill(left, top + row, left + weight, top + row + 1, outline);
                gfx.fill(left + s - weight, top + row, left + s, top + row + 1, outline);
            }
        }
    }

    @Override
    public void buildExtraSettings(final SettingsRowHost host, final ModuleConfig cfg) {
        host.section(Component.translatable("dorneno.module.block_overlay.section.outline"));
        addColorModeRow(host, cfg, "outlineMode");
        // Color rows don't rebuild the screen, because a color change never changes which rows
        // exist.
        host.addColorRow(Component.translatable("dorneno.module.block_overlay.color"),
                cfg.textColor("outline", 0xFFFFFFFF), false, argb -> cfg.setTextColor("outline", argb));
        // The end color row appears only for GRADIENT and ANIMATED.
        if (usesEndColor(colorMode(cfg, "outlineMode"))) host.addColorRow(
                Component.translatable("dorneno.module.block_overlay.end_color"),
                cfg.textColor("outline_end", 0xFFB991FF), false, argb -> cfg.setTextColor("outline_end", argb));
        ModuleSettings.toggle(host, cfg, "softEdges", "Soft outline edges", true);

        final int lineY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.block_overlay.line_width_label"), lineY);
        // The slider spans 1 to 5 in steps of 1, and its value is truncated to int when stored.
        host.addRow(new GlassSlider(host.rowX(), lineY, host.rowWidth(), host.widgetHeight(), 1.0, 5.0, 1.0,
                cfg.extraInt("lineWidth", 2), v -> Component.literal(String.valueOf(v.intValue())), v -> cfg.setExtra("lineWidth", (int) v)));
        host.divider();

        host.section(Component.translatable("dorneno.module.block_overlay.section.surface"));
        final int wallY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.block_overlay.show_walls"), wallY);
        // Right-aligned toggle; it rebuilds the rows so the wall mode and color rows appear or
        // vanish with it.
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), wallY,
                host.toggleWidth(), host.widgetHeight(), cfg.extraBoolean("showWalls", false), v -> { cfg.setExtra("showWalls", v.booleanValue()); refreshDetailScreen(); }));
        if (cfg.extraBoolean("showWalls", false)) {
            addColorModeRow(host, cfg, "wallMode");
            host.addColorRow(Component.translatable("dorneno.module.block_overlay.color"),
                    cfg.textColor("wall", 0x40FFFFFF), true, argb -> cfg.setTextColor("wall", argb));
            if (usesEndColor(colorMode(cfg, "wallMode"))) host.addColorRow(
                    Component.translatable("dorneno.module.block_overlay.end_color"),
                    cfg.textColor("wall_end", 0x408AABFF), true, argb -> cfg.setTextColor("wall_end", argb));
        }
    }

    private static void addColorModeRow(final SettingsRowHost host, final ModuleConfig cfg, final String key) {
        final int y = host.nextRowY();
        host.label(Component.translatable("dorneno.module.block_overlay.color_mode"), y);
        // The label is read lazily on each draw. Each step writes the next mode and then rebuilds
        // the rows, so the end color row tracks the mode.
        host.addRow(new ValueStepper(host.rowX(), y, host.rowWidth(), host.widgetHeight(),
                () -> modeLabel(colorMode(cfg, key)), () -> { cycleMode(cfg, key, 1); refreshDetailScreen(); },
                () -> { cycleMode(cfg, key, -1); refreshDetailScreen(); }));
    }

    private static String colorMode(final ModuleConfig cfg, final String key) {
        // Missing or unknown stored values fall back to SOLID, so callers only ever get an entry
        // of COLOR_MODES.
        final String mode = cfg.extraString(key, "SOLID");
        for (final String m : COLOR_MODES) if (m.equals(mode)) return m;
        return "SOLID";
    }
    private static boolean usesEndColor(final String mode) { return "GRADIENT".equals(mode) || "ANIMATED".equals(mode); }
    private static Component modeLabel(final String mode) {
        // The key is built from the lowercased mode, so GRADIENT becomes the mode.gradient entry.
        return Component.translatable("dorneno.module.block_overlay.mode." + mode.toLowerCase(Locale.ROOT));
    }
    private static void cycleMode(final ModuleConfig cfg, final String key, final int step) {
        // idx can't be -1 because colorMode normalizes the value. floorMod wraps in both
        // directions: SOLID stepped by -1 gives floorMod(-1, 4) = 3, which is CHROMA.
        final int idx = Arrays.asList(COLOR_MODES).indexOf(colorMode(cfg, key));
        cfg.setExtra(key, COLOR_MODES[Math.floorMod(idx + step, COLOR_MODES.length)]);
    }

    private static void refreshDetailScreen() {
        final Minecraft mc = Minecraft.getInstance();
        // Does nothing unless the module detail screen is open.
        if (mc.gui.screen() instanceof ModuleDetailScreen detail) detail.reloadSettingsRows();
    }
}
