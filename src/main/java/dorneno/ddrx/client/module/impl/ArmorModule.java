/*
 * Draws the worn armor, and optionally the main-hand and off-hand items, as a row or column of
 * item icons, each with an optional half-scale durability label under it. measure and
 * extractRenderState take the same steps: both get the stack list from visibleStacks, read the
 * layout and health mode from the config extras, and size each cell with cellWidth and
 * healthTextHeight, so the space reserved matches what is drawn. While the overlay editor or
 * module detail screen is open, a fixed set of diamond items stands in for the player's equipment,
 * so the preview always has content. buildExtraSettings adds rows that write the same config keys
 * the drawing code reads.
 */
package dorneno.ddrx.client.module.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

public final class ArmorModule extends OverlayModule {
    /**
     * The order of these slots is the drawing order of the armor pieces. The length also sizes the
     * stack lists, with room for one extra hand item.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
    private static final int ITEM_SIZE = 16;
    private static final int GAP = 2;
    private static final float HEALTH_TEXT_SCALE = 0.5F;

    /**
     * The health-mode stepper cycles in this order, and nextMode wraps at both ends. healthLabel
     * and healthTextHeight compare against these exact strings.
     */
    private static final String[] HEALTH_MODES = {"NONE", "DURABILITY", "ONLY_DURABILITY", "PERCENT"};

    public ArmorModule() {
        super("armor");
    }

    @Override public Component displayName() { return Component.translatable("dorneno.module.armor.name"); }

    @Override public Component description() { return Component.translatable("dorneno.module.armor.description"); }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        // With no level loaded there are no items to render. The size is that of a one-line text
        // hint, which matches the text extractRenderState draws in the same case.
        if (Minecraft.getInstance().level == null) {
            return new ModuleSize(font.width("Join a world for item previews"), font.lineHeight);
        }

        List<ItemStack> stacks = visibleStacks(cfg);
        // With "hide empty" on (the default), a zero size lets the overlay take no space when
        // nothing is worn and the hand slots are off or empty; off, a one-line placeholder shows.
        if (stacks.isEmpty()) {
            if (cfg.extraBoolean("hideEmpty", true)) {
                return new ModuleSize(0, 0);
            }
            return new ModuleSize(font.width(Component.translatable("dorneno.module.armor.none")), font.lineHeight);
        }

        boolean vertical = isVertical(cfg);
        String healthMode = resolveHealthMode(cfg);
        // Example with a line height of 9: healthTextHeight gives round(4.5) + 1 = 6, so each cell
        // is 16 + 6 = 22 tall. Mode NONE gives 0, so cells are just the 16-pixel icon.
        int textH = healthTextHeight(font, healthMode);
        int cellH = ITEM_SIZE + textH;
        int count = stacks.size();

        if (vertical) {
            int maxW = ITEM_SIZE;
            for (ItemStack stack : stacks) {
                maxW = Math.max(maxW, cellWidth(font, stack, healthMode));
            }
            // A column is as wide as its widest cell. Its height is count cells with a gap only
            // between neighbours, so four cells of 22 give 4 * 24 - 2 = 94.
            return new ModuleSize(maxW, count * (cellH + GAP) - GAP);
        }

        // A row sums the cell widths and adds GAP only between neighbours, so three 16-wide cells
        // give 16 + 2 + 16 + 2 + 16 = 52.
        int totalW = 0;
        for (int i = 0; i < count; i++) {
            totalW += cellWidth(font, stacks.get(i), healthMode);
            if (i < count - 1) {
                totalW += GAP;
            }
        }
        return new ModuleSize(totalW, cellH);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
        if (Minecraft.getInstance().level == null) {
            OverlayText.draw(gfx, font, "Join a world for item previews", x, y, 0xFFCAD8E6, cfg);
            return;
        }

        // This is the same list measure used, so the drawn cells fill exactly the measured box.
        List<ItemStack> stacks = visibleStacks(cfg);
        if (stacks.isEmpty()) {
            if (!cfg.extraBoolean("hideEmpty", true)) {
                OverlayText.draw(gfx, font, Component.translatable("dorneno.module.armor.none"), x, y, 0x80FFFFFF, cfg);
            }
            return;
        }

        boolean vertical = isVertical(cfg);
        String healthMode = resolveHealthMode(cfg);
        boolean dynamicColors = cfg.extraBoolean("dynamicColors", true);
        int textH = healthTextHeight(font, healthMode);
        int cellH = ITEM_SIZE + textH;
        int cursorX = x;

        // Cells are placed with the same arithmetic as measure. In a column, x stays fixed and y
        // steps by cellH + GAP per index. In a row, cursorX advances by each cell's own width plus
        // GAP.
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (stack.isEmpty()) {
                continue;
            }
            int cellW = cellWidth(font, stack, healthMode);
            int ix = vertical ? x : cursorX;
            int iy = vertical ? y + i * (cellH + GAP) : y;
            drawSlot(gfx, font, ix, iy, cellW, stack, healthMode, dynamicColors, cfg);
            if (!vertical) {
                cursorX += cellW + GAP;
            }
        }
    }

    private static void drawSlot(
            GuiGraphicsExtractor gfx,
            Font font,
            int ix,
            int iy,
            int cellW,
            ItemStack stack,
            String healthMode,
            boolean dynamicColors,
            ModuleConfig cfg
    ) {
        if (stack.isEmpty()) {
            return;
        }

        // The icon is centred in a cell that a wide label has made wider. For cellW 21 the offset
        // is (21 - 16) / 2 = 2, and integer division drops the odd pixel.
        int iconX = ix + Math.max(0, (cellW - ITEM_SIZE) / 2);
        gfx.item(stack, iconX, iy);
        gfx.itemDecorations(font, stack, iconX, iy);

        // A null label, returned for mode NONE, undamageable items or a max damage of 0 or less,
        // leaves an icon-only cell. Returning here also keeps durabilityFraction from dividing by
        // a zero max damage.
        String label = healthLabel(stack, healthMode);
        if (label == null) {
            return;
        }

        float pct = durabilityFraction(stack);
        int color = dynamicColors ? durabilityColor(pct) : 0xFFFFFFFF;

        // The text starts one pixel below the icon, inside the band healthTextHeight reserved with
        // its +1.
        int textY = iy + ITEM_SIZE + 1;
        // The width is scaled because the text is drawn at half size. It is then centred on the
        // icon's midpoint: a label 42 wide becomes 21, so textX = iconX + 8 - 10.5.
        float textW = font.width(label) * HEALTH_TEXT_SCALE;
        float textX = iconX + ITEM_SIZE / 2.0F - textW / 2.0F;
        // Translating and then scaling inside a push/pop pair lets the label draw at (0, 0) in
        // scaled space. The scale then does not carry over to later drawing.
        gfx.pose().pushMatrix();
        gfx.pose().translate(textX, textY);
        gfx.pose().scale(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE);
        OverlayText.draw(gfx, font, label, 0, 0, color, cfg);
        gfx.pose().popMatrix();
    }

    private static String healthLabel(ItemStack stack, String healthMode) {
        if ("NONE".equals(healthMode) || !stack.isDamageableItem() || stack.getMaxDamage() <= 0) {
            return null;
        }
        // Example with max damage 400 and damage 100: the fraction is 0.75, PERCENT gives "75%",
        // DURABILITY gives "300/400" and ONLY_DURABILITY gives "300". A mode string not in this
        // chain falls through to null.
        float pct = durabilityFraction(stack);
        if ("PERCENT".equals(healthMode)) {
            return Math.round(pct * 100.0F) + "%";
        }
        int remaining = stack.getMaxDamage() - stack.getDamageValue();
        if ("DURABILITY".equals(healthMode)) {
            return remaining + "/" + stack.getMaxDamage();
        }
        if ("ONLY_DURABILITY".equals(healthMode)) {
            return String.valueOf(remaining);
        }
        return null;
    }

    private static int cellWidth(Font font, ItemStack stack, String healthMode) {
        String label = healthLabel(stack, healthMode);
        if (label == null) {
            return ITEM_SIZE;
        }
        // A cell is at least one icon wide and grows to the rounded half-scale label width.
        return Math.max(ITEM_SIZE, Math.round(font.width(label) * HEALTH_TEXT_SCALE));
    }

    private static float durabilityFraction(ItemStack stack) {
        // The result is 1.0 for an undamaged item and 0.0 at full damage. Callers must make sure
        // max damage is above zero first.
        return 1.0F - stack.getDamageValue() / (float) stack.getMaxDamage();
    }

    /**
     * There are three bands. Above 0.5 (e.g. 0.75) gives the first colour, below 0.2 (e.g. 0.1)
     * gives the second, and 0.2 through 0.5 inclusive (e.g. 0.5) gives the last.
     */
    private static int durabilityColor(float pct) {
        if (pct > 0.5F) {
            return 0xFF7EE081;
        }
        if (pct < 0.2F) {
            return 0xFFE07E7E;
        }
        return 0xFFE0C97E;
    }

    private static int healthTextHeight(Font font, String healthMode) {
        // The height is half a line, rounded, plus a one-pixel gap under the icon. It is zero only
        // for NONE.
        return "NONE".equals(healthMode) ? 0 : Math.round(font.lineHeight * HEALTH_TEXT_SCALE) + 1;
    }

    // In the editor and detail screens, sample items are shown instead of the player's equipment.
    private static boolean isPreviewContext() {
        Screen screen = Minecraft.getInstance().gui.screen();
        return screen instanceof OverlayEditorScreen || screen instanceof ModuleDetailScreen;
    }

    private static List<ItemStack> visibleStacks(ModuleConfig cfg) {
        if (isPreviewContext()) {
            return previewStacks(cfg);
        }
        Player player = Minecraft.getInstance().player;
        // With no player the list is empty, and callers then show the placeholder or take zero
        // size.
        if (player == null) {
            return List.of();
        }
        return equippedStacks(player, cfg);
    }

    private static List<ItemStack> previewStacks(ModuleConfig cfg) {
        // The preview always holds all four armor pieces. The hand items follow the same toggles
        // as live play, so flipping them in settings changes the preview at once.
        List<ItemStack> stacks = new ArrayList<>(ARMOR_SLOTS.length + 1);
        stacks.add(new ItemStack(Items.DIAMOND_HELMET));
        stacks.add(new ItemStack(Items.DIAMOND_CHESTPLATE));
        stacks.add(new ItemStack(Items.DIAMOND_LEGGINGS));
        stacks.add(new ItemStack(Items.DIAMOND_BOOTS));
        if (cfg.extraBoolean("showMainhand", false)) {
            stacks.add(new ItemStack(Items.DIAMOND_PICKAXE));
        }
        if (cfg.extraBoolean("showOffhand", false)) {
            stacks.add(new ItemStack(Items.SHIELD));
        }
        return stacks;
    }

    private static List<ItemStack> equippedStacks(Player player, ModuleConfig cfg) {
        boolean showOffhand = cfg.extraBoolean("showOffhand", false);

        List<ItemStack> stacks = new ArrayList<>(ARMOR_SLOTS.length + 1);
        // Empty armor slots are skipped, so missing pieces close up instead of leaving blank
        // cells.
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                stacks.add(stack);
            }
        }
        if (cfg.extraBoolean("showMainhand", false) && !player.getMainHandItem().isEmpty()) {
            stacks.add(player.getMainHandItem());
        }
        if (showOffhand) {
            ItemStack off = player.getOffhandItem();
            if (!off.isEmpty()) {
                stacks.add(off);
            }
        }
        return stacks;
    }

    private static boolean isVertical(ModuleConfig cfg) {
        // Any stored value other than VERTICAL, unknown ones included, gives a horizontal row.
        return "VERTICAL".equals(cfg.extraString("layout", "HORIZONTAL"));
    }

    private static String resolveHealthMode(ModuleConfig cfg) {
        // When no mode is stored, the default is DURABILITY.
        String mode = cfg.extraString("healthMode", "DURABILITY");
        // BAR is treated as numeric durability text.
        if ("BAR".equals(mode)) {
            return "DURABILITY";
        }
        return mode;
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        int my = host.nextRowY();
        host.label(Component.translatable("dorneno.module.armor.mainhand"), my);
        // The x value puts the toggle flush against the right edge of the row.
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), my, host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean("showMainhand", false), v -> cfg.setExtra("showMainhand", v)));

        int ly = host.nextRowY();
        host.label(Component.translatable("dorneno.module.armor.layout"), ly);
        // There are only two layouts, so both stepper directions do the same flip.
        host.addRow(new ValueStepper(
                host.rowX(), ly, host.rowWidth(), host.widgetHeight(),
                () -> Component.translatable("dorneno.module.armor.layout." + cfg.extraString("layout", "HORIZONTAL").toLowerCase()),
                () -> cfg.setExtra("layout", "HORIZONTAL".equals(cfg.extraString("layout", "HORIZONTAL")) ? "VERTICAL" : "HORIZONTAL"),
                () -> cfg.setExtra("layout", "HORIZONTAL".equals(cfg.extraString("layout", "HORIZONTAL")) ? "VERTICAL" : "HORIZONTAL")
        ));

        int hy = host.nextRowY();
        host.label(Component.translatable("dorneno.module.armor.health_mode"), hy);
        // Both the shown label and each step go through resolveHealthMode, so a stored BAR
        // displays as DURABILITY and steps on from it.
        host.addRow(new ValueStepper(
                host.rowX(), hy, host.rowWidth(), host.widgetHeight(),
                () -> Component.translatable("dorneno.module.armor.health." + resolveHealthMode(cfg).toLowerCase()),
                () -> cfg.setExtra("healthMode", nextMode(HEALTH_MODES, resolveHealthMode(cfg), 1)),
                () -> cfg.setExtra("healthMode", nextMode(HEALTH_MODES, resolveHealthMode(cfg), -1))
        ));

        int dy = host.nextRowY();
        host.label(Component.translatable("dorneno.module.armor.dynamic_colors"), dy);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), dy, host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean("dynamicColors", true), v -> cfg.setExtra("dynamicColors", v)));

        int oy = host.nextRowY();
        host.label(Component.translatable("dorneno.module.armor.show_offhand"), oy);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), oy, host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean("showOffhand", false), v -> cfg.setExtra("showOffhand", v)));

        // The value is read once here, as the toggle's starting state.
        boolean hideEmpty = cfg.extraBoolean("hideEmpty", true);
        int ey = host.nextRowY();
        host.label(Component.translatable("dorneno.module.armor.hide_empty"), ey);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), ey, host.toggleWidth(), host.widgetHeight(),
                hideEmpty, v -> cfg.setExtra("hideEmpty", v)));
    }

    private static String nextMode(String[] modes, String current, int dir) {
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].equals(current)) {
                // floorMod wraps both ways: NONE with -1 gives PERCENT, and PERCENT with +1 gives
                // NONE.
                return modes[Math.floorMod(i + dir, modes.length)];
            }
        }
        // A current value not in the list restarts the cycle at the first mode.
        return modes[0];
    }
}
