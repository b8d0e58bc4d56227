/*
 * Draws a configurable HUD crosshair centred on the screen and builds its settings rows. Settings
 * are read from ModuleConfig extras on every draw and clamped there. The shape code (the built-in
 * presets or the CUSTOM pixel grid) turns the settings into rectangles and hands them to a
 * Painter, which draws them all at once in one material when flushed. The settings rows write the
 * same extras that drawing reads, and the Draw button opens CrosshairEditorScreen on the same
 * config. The static grid helpers (gridSize, pixelScale, customDrawSize, loadCanvas) are public,
 * so the grid resolution and canvas decoding stay the same wherever they are called from.
 */
package dorneno.ddrx.client.module.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

import dorneno.ddrx.client.compat.crosshair.CrosshairHookCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.CrosshairEditorScreen;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.SmoothSurface;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.ui.UiPalette;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * HUD-прицел: 7 пресетов × 5 материалов, настраиваемые цвет/толщина/длина/зазор,
 * конструктор «Свой» с сеткой 17/33/65.
 */
public final class CrosshairModule extends OverlayModule {

    /**
     * Order sets the stepper cycle in cyclePreset: stepping back from CROSS wraps to CUSTOM.
     */
    private static final List<String> PRESETS = List.of(
            "CROSS", "DOT", "CIRCLE", "T", "DIAGONAL", "SQUARE", "CUSTOM");
    /**
     * Also used by material() to validate the stored value, so an unknown name falls back to
     * CLASSIC.
     */
    private static final List<String> MATERIALS = List.of(
            "CLASSIC", "OUTLINE", "TRANSPARENT", "FROSTED", "ROUNDED");

    /** Разрешения сетки конструктора. */
    public static final int[] GRID_RESOLUTIONS = {17, 33, 65};

    /**
     * Bounds for the requested custom size in pixels, used both to clamp it in pixelScale and as
     * the slider range.
     */
    private static final int MIN_CUSTOM_SIZE = 8;
    private static final int MAX_CUSTOM_SIZE = 260;

    /**
     * Passes "crosshair" as the module's identifier to OverlayModule.
     */
    public CrosshairModule() { super("crosshair"); }

    /** Прицел всегда в центре экрана, перетаскивать его нельзя. */
    @Override
    public boolean isPositionable() { return false; }

    /** У прицела нет панели: никакого скругления/размытия/оттенка по её границам. */
    @Override
    public boolean usesPanelBackground() { return false; }

    /**
     * Returns a translation key, not literal text.
     */
    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.crosshair.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.crosshair.description");
    }

    /**
     * The module is marked unavailable when CrosshairHookCompats reports no support for the
     * running version, and the reason is shown as a translatable message.
     */
    @Override
    public ModuleAvailability availability() {
        if (!CrosshairHookCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(
                    Component.translatable("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    /**
     * A single colour slot keyed "crosshair", defaulting to opaque white; drawShapes reads it
     * under the same key.
     */
    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(
                new ColorSlot("crosshair", Component.translatable("dorneno.module.crosshair.color"), 0xFFFFFFFF));
    }

    /** Размер рамки компонента = область фигуры с небольшим запасом. */
    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        // For CUSTOM the box is exactly the grid's drawn size. For example, customSize 24 on a 17
        // grid gives a scale of 1, so the box is 17×17.
        if ("CUSTOM".equals(cfg.extraString("preset", "CROSS"))) {
            int drawSize = customDrawSize(cfg);
            return new ModuleSize(drawSize, drawSize);
        }
        // Length gets the same clamp as in drawShapes. For example, length 10 and gap 2 give
        // (10+2)*2+6 = 30, so the box is 30×30.
        int len = Mth.clamp(cfg.extraInt("length", 10), 2, 30);
        int gap = cfg.extraInt("gap", 2);
        int span = (len + gap) * 2 + 6;
        return new ModuleSize(span, span);
    }

    /**
     * x and y are the top-left corner of the measured box, so half its size is added to reach the
     * centre that drawForHud expects.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
        ModuleSize size = measure(font, cfg);
        drawForHud(gfx, x + size.width() / 2, y + size.height() / 2, cfg);
    }

    // ── Отрисовка ──

    /**
     * Рисует прицел из {@code cfg} по центру {@code (cx, cy)} на {@code gfx}.
     *
     * <p>{@link Painter} копит все прямоугольники фигуры и отрисовывает их разом в выбранном
     * материале, поэтому, например, OUTLINE сначала рисует все обводки, а затем все заливки.
     */
    public static void drawForHud(GuiGraphicsExtractor gfx, int cx, int cy, ModuleConfig cfg) {
        // A new Painter per call keeps this frame's shapes apart from any other draw.
        Painter paint = new Painter(gfx, material(cfg));
        // Shapes are only collected here; nothing reaches gfx until flush.
        drawShapes(paint, cx, cy, cfg);
        paint.flush();
    }

    /**
     * Each numeric setting is clamped to the same range as its slider, so bad stored values can't
     * produce huge or negative shapes.
     */
    private static void drawShapes(Painter paint, int cx, int cy, ModuleConfig cfg) {
        int color = targetColor(cfg, cfg.textColor("crosshair", 0xFFFFFFFF));
        int thick = Mth.clamp(cfg.extraInt("thickness", 2), 1, 6);
        int len = Mth.clamp(cfg.extraInt("length", 10), 2, 30);
        int gap = Mth.clamp(cfg.extraInt("gap", 2), 0, 14);
        String preset = cfg.extraString("preset", "CROSS");

        // CUSTOM draws only the grid and returns early, so the centre dot and length/gap/thickness
        // don't apply to it.
        if ("CUSTOM".equals(preset)) {
            int n = gridSize(cfg);
            char[] px = loadCanvas(cfg, n);
            int cell = pixelScale(cfg, n);
            int size = cell * n;
            // The grid is centred on (cx, cy). For example, a 17 grid at scale 2 is 34 px wide and
            // starts at cx-17.
            int x0 = cx - size / 2;
            int y0 = cy - size / 2;
            for (int gy = 0; gy < n; gy++) {
                for (int gx = 0; gx < n; gx++) {
                    // Only '1' marks a filled cell; any other character leaves it empty.
                    if (px[gy * n + gx] == '1') {
                        int sx = x0 + gx * cell;
                        int sy = y0 + gy * cell;
                        paint.cell(sx, sy, sx + cell, sy + cell, color);
                    }
                }
            }
            return;
        }

        // The centre dot is drawn under every non-custom preset, in addition to the preset's own
        // shape.
        if (cfg.extraBoolean("centerDot", false)) {
            // The dot starts at d/2 left and up of the centre. For example, d=2 covers cx-1 to
            // cx+1, right and bottom edges exclusive.
            int d = Mth.clamp(cfg.extraInt("dotSize", 2), 1, 6);
            paint.dot(cx - d / 2, cy - d / 2, cx - d / 2 + d, cy - d / 2 + d, color);
        }
        switch (preset) {
            case "DOT" -> {
                // The dot radius is a third of the length, but at least 1. For example, length 10
                // gives radius 3 and a 7×7 square, because the +1 makes the right and bottom edges
                // inclusive.
                int radius = Math.max(1, len / 3);
                paint.dot(cx - radius, cy - radius, cx + radius + 1, cy + radius + 1, color);
            }
            case "CIRCLE" -> drawCircle(paint, cx, cy, Math.max(2, len / 2), thick, color);
            case "SQUARE" -> {
                // The half-side is length plus gap, so gap also grows the square. Top and bottom
                // bars span the full 2d+1 width, and the side bars fill only the rows between
                // them, so the corners aren't drawn twice.
                int d = len + gap;
                paint.bar(cx - d, cy - d, cx + d + 1, cy - d + thick, color);                    // верх
                paint.bar(cx - d, cy + d - thick + 1, cx + d + 1, cy + d + 1, color);            // низ
                paint.bar(cx - d, cy - d + thick, cx - d + thick, cy + d - thick + 1, color);    // лев
                paint.bar(cx + d - thick + 1, cy - d + thick, cx + d + 1, cy + d - thick + 1, color); // прав
            }
            case "DIAGONAL" -> {
                // Each step i draws one block on each of the four diagonals, starting gap pixels
                // from the centre, for len steps in total.
                for (int i = gap; i < gap + len; i++) {
                    for (int sx : new int[] {-1, 1}) {
                        for (int sy : new int[] {-1, 1}) {
                            paint.cell(cx + sx * i - thick / 2, cy + sy * i - thick / 2,
                                    cx + sx * i - thick / 2 + thick, cy + sy * i - thick / 2 + thick, color);
                        }
                    }
                }
            }
            default -> { // CROSS / T
                // For example, thickness 3 gives h=1 and odd=1: the horizontal bars cover cy-1 to
                // cy+2, and the right and bottom bars start at gap+1 so the shape stays even
                // around the centre pixel.
                int h = Math.max(0, thick / 2);
                int odd = thick & 1; // при нечётной толщине правая и нижняя полосы сдвигаются на пиксель
                paint.bar(cx - gap - len, cy - h, cx - gap, cy - h + thick, color);          // лев
                paint.bar(cx + gap + odd, cy - h, cx + gap + odd + len, cy - h + thick, color); // прав
                // T is the same as CROSS without the top arm.
                if (!"T".equals(preset)) {
                    paint.bar(cx - h, cy - gap - len, cx - h + thick, cy - gap, color);      // верх
                }
                paint.bar(cx - h, cy + gap + odd, cx - h + thick, cy + gap + odd + len, color); // низ
            }
        }
    }

    /**
     * Цвет прицела в зависимости от цели под ним: красный — враги/игроки; {@code friendlyGreen}
     * (по умолч. включён) — зелёный для остальных живых существ. Альфа собственного цвета
     * сохраняется. Источник — клиентский {@code hitResult}.
     */
    private static int targetColor(ModuleConfig cfg, int normal) {
        // Off by default, so the plain colour is used unless target colours are switched on.
        if (!cfg.extraBoolean("targetColors", false)) {
            return normal;
        }
        Minecraft mc = Minecraft.getInstance();
        // Any other kind of hit, or no hit at all, keeps the normal colour.
        if (!(mc.hitResult instanceof EntityHitResult hit)) {
            return normal;
        }
        Entity target = hit.getEntity();
        // The alpha of the chosen colour is kept. For example, 0x80FFFFFF over an Enemy becomes
        // 0x80FF3B3B.
        int alpha = normal & 0xFF000000;
        // Enemy and Player are checked before LivingEntity, so a player shows red even though it
        // is also a LivingEntity.
        if (target instanceof Enemy || target instanceof Player) {
            return alpha | 0xFF3B3B;
        }
        if (target instanceof LivingEntity && cfg.extraBoolean("friendlyGreen", true)) {
            return alpha | 0x4CD964;
        }
        return normal;
    }

    private static void drawCircle(Painter paint, int cx, int cy, int r, int thick, int color) {
        // At least 24 sample points, and more for larger radii (r*4), so the ring stays closed.
        // For example, r=5 gives 24 steps.
        int steps = Math.max(24, r * 4);
        // Each point is a thick×thick block centred on the rounded circle position; neighbouring
        // blocks overlap instead of being merged.
        int half = thick / 2;
        for (int i = 0; i < steps; i++) {
            double a = Math.PI * 2.0 * i / steps;
            int px = cx + (int) Math.round(Math.cos(a) * r);
            int py = cy + (int) Math.round(Math.sin(a) * r);
            paint.cell(px - half, py - half, px - half + thick, py - half + thick, color);
        }
    }

    private static String material(ModuleConfig cfg) {
        String m = cfg.extraString("material", "CLASSIC");
        return MATERIALS.contains(m) ? m : "CLASSIC";
    }

    /**
     * Собирает весь прицел прямоугольниками и отрисовывает их <b>разом в одном материале</b>:
     * OUTLINE обводит силуэт, а не поштучно каждый квадрат, FROSTED кладёт стекло под штрихи.
     */
    private static final class Painter {
        /**
         * Shared by all flush passes; the Painter only draws through it and owns no other render
         * state.
         */
        private final GuiGraphicsExtractor gfx;
        private final String material;
        // одна запись: { x1, y1, x2, y2, цвет, признак «подкладывать стекло» }
        private final List<int[]> shapes = new ArrayList<>();

        Painter(GuiGraphicsExtractor gfx, String material) {
            this.gfx = gfx;
            this.material = material;
        }

        /** Полоса креста/Т/квадрата: под неё можно подложить стекло. */
        void bar(int x1, int y1, int x2, int y2, int color) {
            add(x1, y1, x2, y2, color, true);
        }

        /** Точка: центральная точка и пресет DOT, стекло тоже допускается. */
        void dot(int x1, int y1, int x2, int y2, int color) {
            add(x1, y1, x2, y2, color, true);
        }

        /** Клетка сетки, диагонали или окружности: без стекла. */
        void cell(int x1, int y1, int x2, int y2, int color) {
            add(x1, y1, x2, y2, color, false);
        }

        /**
         * Empty or inverted rectangles are dropped here, so zero-size shapes never reach any
         * material pass.
         */
        private void add(int x1, int y1, int x2, int y2, int color, boolean mayBlur) {
            if (x2 <= x1 || y2 <= y1) return;
            // The sixth entry records whether glass may go under this shape. Only bar and dot set
            // it, and only the FROSTED pass reads it.
            shapes.add(new int[] {x1, y1, x2, y2, color, mayBlur ? 1 : 0});
        }

        void flush() {
            switch (material) {
                case "OUTLINE" -> {
                    // All outlines are drawn before any fill. Otherwise the dark border of one
                    // rectangle would cover the fill of a neighbour, and the outline would follow
                    // each cell instead of the joint silhouette.
                    for (int[] s : shapes) {
                        gfx.fill(s[0] - 1, s[1] - 1, s[2] + 1, s[3] + 1, 0xB0000000);
                    }
                    for (int[] s : shapes) gfx.fill(s[0], s[1], s[2], s[3], s[4]);
                }
                case "TRANSPARENT" -> {
                    // Half of the colour's own alpha. For example, 0xFF becomes 128 (0x80).
                    for (int[] s : shapes) gfx.fill(s[0], s[1], s[2], s[3], scaleAlpha(s[4], 0.5F));
                }
                case "FROSTED" -> {
                    // мягкая тень, смещённая вниз
                    for (int[] s : shapes) {
                        rounded(s[0] - 1, s[1], s[2] + 1, s[3] + 2, 0x2C000000, true);
                    }
                    // стекло только под штрихами, клетки его не получают
                    for (int[] s : shapes) {
                        // Grid, diagonal and circle cells are skipped here, so glass goes only
                        // under bars and dots.
                        if (s[5] == 0) continue;
                        FrostedGpu.submit(gfx, s[0] - 1, s[1] - 1, s[2] + 1, s[3] + 1,
                                radius(s[0] - 1, s[1] - 1, s[2] + 1, s[3] + 1), CornerMask.ALL,
                                UiPalette.moduleBackdropParams(), UiPalette.moduleBackdropSheen());
                    }
                    // светлый контур вокруг каждого штриха
                    for (int[] s : shapes) {
                        rounded(s[0] - 1, s[1] - 1, s[2] + 1, s[3] + 1, 0x58FFFFFF, true);
                    }
                    // Drawn last at 92% alpha, so the fill sits on top of the shadow, glass and
                    // contour layers.
                    for (int[] s : shapes) rounded(s[0], s[1], s[2], s[3], scaleAlpha(s[4], 0.92F), true);
                }
                case "ROUNDED" -> {
                    for (int[] s : shapes) rounded(s[0], s[1], s[2], s[3], s[4], false);
                }
                default -> { // CLASSIC — обычная заливка
                    for (int[] s : shapes) gfx.fill(s[0], s[1], s[2], s[3], s[4]);
                }
            }
            // Clearing the list lets the same Painter collect and flush again without drawing old
            // shapes twice.
            shapes.clear();
        }

        private void rounded(int x1, int y1, int x2, int y2, int color, boolean gentle) {
            int min = Math.min(x2 - x1, y2 - y1);
            // A shape thinner than 4 px on either side is drawn as a plain fill.
            if (min < 4) {          // тонкий штрих скруглением не назовёшь
                gfx.fill(x1, y1, x2, y2, color);
                return;
            }
            // gentle — небольшой радиус (до 2 px), иначе скругление на половину меньшей стороны.
            int radius = gentle ? radius(x1, y1, x2, y2) : min / 2;
            SmoothSurface.fill(gfx, x1, y1, x2, y2, radius, color, CornerMask.ALL);
        }

        private static int radius(int x1, int y1, int x2, int y2) {
            int min = Math.min(x2 - x1, y2 - y1);
            // For example, a 6-px side gives min(2, 3) = 2, and a 3-px side gives 0.
            return min < 4 ? 0 : Math.min(2, min / 2);
        }

        private static int scaleAlpha(int color, float factor) {
            // Alpha never drops below 4, so a scaled colour never becomes fully transparent.
            int a = Math.max(4, Math.round(((color >>> 24) & 0xFF) * factor));
            return (a << 24) | (color & 0x00FFFFFF);
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // The label and the stepper share one row: the stepper fills the right half of it.
        int my = host.nextRowY();
        host.label(Component.translatable("dorneno.crosshair.material"), my);
        // The stepper wraps with floorMod in both directions. For example, stepping back from
        // CLASSIC (index 0) gives ROUNDED.
        host.addRow(new ValueStepper(host.rowX() + host.rowWidth() / 2, my,
                host.rowWidth() - host.rowWidth() / 2, host.widgetHeight(),
                () -> Component.translatable("dorneno.crosshair.material."
                        + material(cfg).toLowerCase(Locale.ROOT)),
                () -> cfg.setExtra("material",
                        MATERIALS.get(Math.floorMod(MATERIALS.indexOf(material(cfg)) + 1, MATERIALS.size()))),
                () -> cfg.setExtra("material",
                        MATERIALS.get(Math.floorMod(MATERIALS.indexOf(material(cfg)) - 1, MATERIALS.size())))));

        // Цвет прицела в зависимости от цели — по умолч. выключено.
        ModuleSettings.toggle(host, cfg, "targetColors",
                Component.translatable("dorneno.crosshair.target_colors"), false);
        ModuleSettings.toggle(host, cfg, "friendlyGreen",
                Component.translatable("dorneno.crosshair.friendly_green"), true);

        int y = host.nextRowY();
        host.label(Component.translatable("dorneno.crosshair.center_dot"), y);
        // The toggle is aligned to the right edge of the row so it sits on the same line as its
        // label.
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), y,
                host.toggleWidth(), host.widgetHeight(), cfg.extraBoolean("centerDot", false),
                v -> cfg.setExtra("centerDot", v.booleanValue())));
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                1, 6, 1, cfg.extraInt("dotSize", 2),
                v -> Component.translatable("dorneno.crosshair.dot_size", v.intValue()), v -> cfg.setExtra("dotSize", (int) v)));

        host.addRow(new PillButton(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                Component.translatable("dorneno.crosshair.draw"), () -> {
                    Minecraft mc = Minecraft.getInstance();
                    // The current screen is passed in, so the editor has a screen to return to
                    // when it closes.
                    mc.gui.setScreen(new CrosshairEditorScreen(mc.gui.screen(), cfg));
                }));

        // The grid is read once, when the rows are built. The custom-size slider snaps to this
        // value until the settings are built again.
        int grid = gridSize(cfg);
        // Both the label and the stored value go through snappedCustomSize, so what the slider
        // shows matches what is saved.
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                MIN_CUSTOM_SIZE, MAX_CUSTOM_SIZE, 1, cfg.extraInt("customSize", 24),
                v -> Component.translatable("dorneno.crosshair.custom_size",
                        snappedCustomSize(v, grid)),
                v -> cfg.setExtra("customSize", snappedCustomSize(v, grid))));
        host.addRow(new ValueStepper(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                () -> presetLabel(cfg.extraString("preset", "CROSS")),
                () -> cyclePreset(cfg, 1), () -> cyclePreset(cfg, -1)));

        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                1, 6, 1, cfg.extraInt("thickness", 2),
                v -> Component.translatable("dorneno.module.crosshair.thickness", v.intValue()),
                v -> cfg.setExtra("thickness", (int) v)));
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                2, 30, 1, cfg.extraInt("length", 10),
                v -> Component.translatable("dorneno.module.crosshair.length", v.intValue()),
                v -> cfg.setExtra("length", (int) v)));
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                0, 14, 1, cfg.extraInt("gap", 2),
                v -> Component.translatable("dorneno.module.crosshair.gap", v.intValue()),
                v -> cfg.setExtra("gap", (int) v)));
    }

    /** Разрешение сетки конструктора, приведённое к поддерживаемому значению. */
    public static int gridSize(ModuleConfig cfg) {
        // Older even values 16/32/64 map to the odd sizes, so every grid has a single centre cell.
        // Any other value falls back to 17.
        return switch (cfg.extraInt("grid", 17)) {
            case 16, 17 -> 17;
            case 32, 33 -> 33;
            case 64, 65 -> 65;
            default -> 17;
        };
    }

    public static int customDrawSize(ModuleConfig cfg) {
        int grid = gridSize(cfg);
        return pixelScale(cfg, grid) * grid;
    }

    /**
     * The pixel scale is whole pixels per cell, at least 1. For example, customSize 24 on a 33
     * grid gives 0, which is raised to 1, so the drawn size is 33 and not 24.
     */
    public static int pixelScale(ModuleConfig cfg, int grid) {
        int requested = Mth.clamp(cfg.extraInt("customSize", 24),
                MIN_CUSTOM_SIZE, MAX_CUSTOM_SIZE);
        return Math.max(1, requested / grid);
    }

    /**
     * Rounds down to a multiple of the grid, at least one grid. For example, 100 on a 17 grid
     * gives 5*17 = 85.
     */
    private static int snappedCustomSize(double value, int grid) {
        // Размер кратен разрешению сетки: шаг равен одному пикселю холста.
        return Math.max(1, (int) value / grid) * grid;
    }

    /**
     * Холст сетки N×N. Если он не сохранён, но есть старый холст разрешения {@code N-1}
     * (16/32/64), тот расширяется вставкой пустых центральных строки и столбца.
     */
    public static char[] loadCanvas(ModuleConfig cfg, int n) {
        char[] px = blankCanvas(n);
        String stored = cfg.extraString("pixels" + n, "");
        // A canvas saved for this resolution is used as it is, and the legacy key is never read.
        if (!stored.isEmpty()) {
            copyPixels(stored, px);
            return px;
        }
        int previous = n - 1;
        String legacy = cfg.extraString("pixels" + previous, "");
        // Only a 16, 32 or 64 canvas is upgraded. For other sizes, an entry under n-1 is ignored
        // and a blank canvas is returned.
        if (!legacy.isEmpty() && (previous == 16 || previous == 32 || previous == 64)) {
            char[] old = blankCanvas(previous);
            copyPixels(legacy, old);
            return expandEvenCanvas(old, previous);
        }
        return px;
    }

    private static char[] blankCanvas(int n) {
        char[] px = new char[n * n];
        Arrays.fill(px, '0');
        return px;
    }

    private static void copyPixels(String stored, char[] px) {
        // A shorter string leaves the remaining cells '0', and any characters beyond the canvas
        // length are ignored.
        int max = Math.min(px.length, stored.length());
        for (int i = 0; i < max; i++) {
            if (stored.charAt(i) == '1') px[i] = '1';
        }
    }

    private static char[] expandEvenCanvas(char[] source, int oldN) {
        int newN = oldN + 1;
        char[] next = blankCanvas(newN);
        // Old cells at or past the centre index move one step right and down. For example, with
        // oldN 16 and centre 8, columns 8–15 become 9–16, and the new column 8 and row 8 stay
        // blank.
        int center = oldN / 2;
        for (int oy = 0; oy < oldN; oy++) {
            int ny = oy >= center ? oy + 1 : oy;
            for (int ox = 0; ox < oldN; ox++) {
                int nx = ox >= center ? ox + 1 : ox;
                next[ny * newN + nx] = source[oy * oldN + ox];
            }
        }
        return next;
    }

    private static void cyclePreset(ModuleConfig cfg, int dir) {
        // An unknown preset gives index -1. Stepping forward then lands on CROSS (0), and stepping
        // back gives floorMod(-2, 7) = 5, which is SQUARE.
        int i = PRESETS.indexOf(cfg.extraString("preset", "CROSS"));
        cfg.setExtra("preset", PRESETS.get(Math.floorMod(i + dir, PRESETS.size())));
    }

    private static Component presetLabel(String preset) {
        // The label is the preset title followed by the lower-cased preset name as a translation
        // key suffix, so every entry in PRESETS needs a matching key.
        return Component.translatable("dorneno.module.crosshair.preset").append(": ")
                .append(Component.translatable("dorneno.module.crosshair.preset."
                        + preset.toLowerCase(Locale.ROOT)));
    }
}
