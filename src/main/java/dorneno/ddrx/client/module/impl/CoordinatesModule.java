/*
 * Renders the player's block coordinates with per-axis movement markers, the current biome name
 * and an optional facing label. tick samples the position once per game tick and turns each axis
 * delta into -1, 0 or +1, which buildLines then shows as a colored minus or plus. measure and
 * extractRenderState both rebuild the same lines from the config, so the measured size matches the
 * drawn text. The three axes share one row with the biome below, or go one per row in list mode.
 * The extra settings edit the showDirection, biomeColors, listMode and alignment keys that these
 * methods read.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.level.biome.Biome;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.BiomePalette;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Coordinates overlay showing X / Y / Z with movement directions and the current biome.
 */
public final class CoordinatesModule extends OverlayModule {
    /**
     * Minimum per-tick movement in blocks before an axis counts as moving; smaller drift reads as
     * 0.
     */
    private static final double MOVEMENT_THRESHOLD = 0.003;
    private static final int POSITIVE_COLOR = 0xFF7EE081;
    private static final int NEGATIVE_COLOR = 0xFFE07E7E;

    /**
     * Position from the previous tick, compared with the next tick to derive the direction fields.
     */
    private double lastX;
    private double lastY;
    private double lastZ;
    /**
     * Per-axis direction as -1, 0 or +1, derived by tick from the last two positions it recorded.
     */
    private int dirX;
    private int dirY;
    private int dirZ;
    /**
     * Stays false until a position has been stored, so the first tick after the player appears
     * sets a baseline instead of comparing against an old position.
     */
    private boolean initialized = false;

    public CoordinatesModule() {
        super("coordinates");
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.coordinates.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.coordinates.description");
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(
                new ColorSlot("axes", Component.literal("X / Y / Z"), 0xFFBDD5EE),
                new ColorSlot("value", Component.translatable("dorneno.color.value"), 0xFFFFFFFF),
                new ColorSlot("biome", Component.translatable("dorneno.module.coordinates.biome"), 0xFFC9A8FF)
        );
    }

    @Override
    public void tick() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            // Clearing the flag when there is no player makes the next tick set a fresh baseline.
            initialized = false;
            return;
        }

        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        if (initialized) {
            dirX = direction(x - lastX);
            dirY = direction(y - lastY);
            dirZ = direction(z - lastZ);
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        initialized = true;
    }

    /**
     * Maps a per-tick delta to a sign with a dead zone: 0.01 gives 1, while -0.002 gives 0.
     */
    private static int direction(double delta) {
        if (delta > MOVEMENT_THRESHOLD) {
            return 1;
        }
        if (delta < -MOVEMENT_THRESHOLD) {
            return -1;
        }
        return 0;
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        MutableComponent[] lines = buildLines(cfg);
        int width = 0;
        int height = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, font.width(lines[i]));
            // Each line adds the font height, plus a 2px gap before every line after the first;
            // two lines of height 9 give 20.
            height += font.lineHeight + (i > 0 ? 2 : 0);
        }
        if (cfg.extraBoolean("showDirection", false)) {
            // Reserves room for the facing text, which is placed one space to the right of the
            // widest line.
            width += font.width(" ") + font.width(facing());
        }
        return new ModuleSize(width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
        MutableComponent[] lines = buildLines(cfg);
        // Any value other than RIGHT draws left-aligned.
        boolean rightAlign = "RIGHT".equals(cfg.extraString("alignment", "LEFT"));
        int maxWidth = 0;
        for (MutableComponent line : lines) {
            maxWidth = Math.max(maxWidth, font.width(line));
        }

        if (cfg.extraBoolean("showDirection", false)) {
            String dir = facing();
            // The facing text sits one space past the right end of the widest line and starts on
            // the first line's row.
            int dirX = x + maxWidth + font.width(" ");
            int dirColor = cfg.extraBoolean("biomeColors", false) ? BiomePalette.current()
                    : cfg.textColor("value", 0xFFFFFFFF);
            OverlayText.draw(gfx, font, dir, dirX, y, dirColor, cfg);
        }

        int cursorY = y;
        for (MutableComponent line : lines) {
            // Right alignment shifts narrower lines so that their right ends line up with the
            // widest line.
            int lineX = rightAlign ? x + (maxWidth - font.width(line)) : x;
            // The base color is white, and each part of the line carries its own color in its
            // style.
            OverlayText.draw(gfx, font, line, lineX, cursorY, 0xFFFFFFFF, cfg);
            // This uses the same 2px row gap as measure, so the drawn height equals the measured
            // height.
            cursorY += font.lineHeight + 2;
        }
    }

    private String facing() {
        Minecraft mc = Minecraft.getInstance();
        // Rounds yaw to the nearest of eight 45° sectors. Yaw -100 gives round(-2.22) = -2, which
        // floorMod turns into 6, east; yaw 0 is south, matching the table's first entry.
        int index = mc.player == null ? 0 : Math.floorMod(Math.round(mc.player.getYRot() / 45f), 8);
        String d = new String[] {"S", "SW", "W", "NW", "N", "NE", "E", "SE"}[index];
        // German uses O for east.
        return mc.options.languageCode.startsWith("de") ? d.replace('E', 'O') : d;
    }

    private MutableComponent[] buildLines(ModuleConfig cfg) {
        Style style = DorneNoFonts.moduleTextStyle();
        LocalPlayer player = Minecraft.getInstance().player;
        // Floors to the block coordinate, so -0.5 shows as -1 rather than 0.
        int x = player != null ? (int) Math.floor(player.getX()) : 0;
        int y = player != null ? (int) Math.floor(player.getY()) : 0;
        int z = player != null ? (int) Math.floor(player.getZ()) : 0;
        // With biome colors on, the biome palette color replaces the configured value color for
        // the numbers, the facing label and the biome name.
        int valueColor = cfg.extraBoolean("biomeColors", false) ? BiomePalette.current()
                : cfg.textColor("value", 0xFFFFFFFF);

        MutableComponent xPart = axisPart("X", x, dirX, cfg, style, "axis_x", NEGATIVE_COLOR, valueColor);
        MutableComponent yPart = axisPart("Y", y, dirY, cfg, style, "axis_y", POSITIVE_COLOR, valueColor);
        MutableComponent zPart = axisPart("Z", z, dirZ, cfg, style, "axis_z", 0xFF7EB8FF, valueColor);

        // The biome name uses the value color in biome-color mode and its own slot color
        // otherwise.
        MutableComponent biomeLine = Component.literal("Biome: ")
                .setStyle(style.withColor(cfg.textColor("label", 0xFFAFAFAF)))
                .append(biomeName().copy().setStyle(style.withColor(cfg.extraBoolean("biomeColors", false)
                        ? valueColor : cfg.textColor("biome", 0xFFC9A8FF))));

        if (cfg.extraBoolean("listMode", false)) {
            return new MutableComponent[] {xPart, yPart, zPart, biomeLine};
        }

        // Appends to a copy of the X part, leaving xPart itself unchanged.
        MutableComponent line1 = xPart.copy()
                .append(Component.literal("  ").setStyle(style))
                .append(yPart)
                .append(Component.literal("  ").setStyle(style))
                .append(zPart);
        return new MutableComponent[] {line1, biomeLine};
    }

    private static MutableComponent axisPart(
            String axisLabel,
            int value,
            int dir,
            ModuleConfig cfg,
            Style style,
            String colorKey,
            int defaultColor,
            int valueColor
    ) {
        // The label uses the axes slot color and the number uses the resolved value color. A sign
        // marker is appended only when the axis moved on the last sampled tick.
        MutableComponent part = Component.literal(axisLabel + ": ")
                .setStyle(style.withColor(cfg.textColor("axes", 0xFFBDD5EE)))
                .append(Component.literal(String.valueOf(value)).setStyle(style.withColor(valueColor)));

        if (dir > 0) {
            part.append(Component.literal(" +").setStyle(style.withColor(POSITIVE_COLOR)));
        } else if (dir < 0) {
            part.append(Component.literal(" -").setStyle(style.withColor(NEGATIVE_COLOR)));
        }
        return part;
    }

    private static Component biomeName() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return Component.literal("-");
        }

        // BlockPos.containing floors the position to the block the player is in.
        BlockPos pos = BlockPos.containing(mc.player.getX(), mc.player.getY(), mc.player.getZ());
        Holder<Biome> biome = mc.level.getBiome(pos);
        // The translation key is built from the biome's identifier as biome.<namespace>.<path>; a
        // holder without a key shows a dash.
        return biome.unwrapKey()
                .map(key -> (Component) Component.translatable(
                        "biome." + key.identifier().getNamespace() + "." + key.identifier().getPath()
                ))
                .orElseGet(() -> Component.literal("-"));
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        for (String key : new String[] {"showDirection", "biomeColors"}) {
            int row = host.nextRowY();
            host.label(Component.translatable("dorneno.module.coordinates." + key), row);
            // Each toggle is right-aligned in its row and writes its boolean back to the same key
            // it reads, with a default of false.
            host.addRow(new ToggleSwitch(
                    host.rowX() + host.rowWidth() - host.toggleWidth(),
                    row,
                    host.toggleWidth(),
                    host.widgetHeight(),
                    cfg.extraBoolean(key, false),
                    value -> cfg.setExtra(key, value.booleanValue())
            ));
        }

        int listRowY = host.nextRowY();
        host.label(Component.translatable("dorneno.module.coordinates.list_mode"), listRowY);
        host.addRow(new ToggleSwitch(
                host.rowX() + host.rowWidth() - host.toggleWidth(),
                listRowY,
                host.toggleWidth(),
                host.widgetHeight(),
                cfg.extraBoolean("listMode", false),
                value -> cfg.setExtra("listMode", value.booleanValue())
        ));
        // Both stepper callbacks flip between LEFT and RIGHT, since with only two values either
        // direction lands on the other one.
        host.addRow(new ValueStepper(
                host.rowX(),
                host.nextRowY(),
                host.rowWidth(),
                host.widgetHeight(),
                () -> alignmentLabel(cfg.extraString("alignment", "LEFT")),
                () -> cfg.setExtra("alignment", cfg.extraString("alignment", "LEFT").equals("LEFT") ? "RIGHT" : "LEFT"),
                () -> cfg.setExtra("alignment", cfg.extraString("alignment", "LEFT").equals("LEFT") ? "RIGHT" : "LEFT")
        ));
    }

    /**
     * Any value other than LEFT is labeled as right.
     */
    private static Component alignmentLabel(String alignment) {
        return Component.translatable("dorneno.module.coordinates.alignment")
                .append(": ")
                .append(Component.translatable("LEFT".equals(alignment) ? "dorneno.alignment.left"
                        : "dorneno.alignment.right"));
    }
}
