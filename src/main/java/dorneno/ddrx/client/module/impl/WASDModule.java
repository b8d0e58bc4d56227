/*
 * Draws a four-key movement indicator in keyboard layout, with W centred above A, S and D, and
 * highlights each key while its bound movement mapping is held. measure reports the fixed block
 * that the render pass fills. extractRenderState reads the live key states every frame and passes
 * each key to drawKey, which paints the box through drawKeyChrome and centres the letter in it.
 * The highlight colour comes from the single "active" colour slot.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.PerformanceSurface;
import dorneno.ddrx.client.render.DorneNoFonts;

public final class WASDModule extends OverlayModule {

    /**
     * These two constants set both the drawn layout and the size reported by measure, so changing
     * one changes both together.
     */
    private static final int KEY_SIZE = 14;
    private static final int GAP = 2;

    public WASDModule() {
        super("wasd");
    }

    @Override
    public Component displayName() {
        return Component.translatable("dorneno.module.wasd.name");
    }

    @Override
    public Component description() {
        return Component.translatable("dorneno.module.wasd.description");
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(new ColorSlot("active", Component.translatable("dorneno.module.wasd.active_color"), 0xFF7E0E81));
    }

    @Override
    public ModuleSize measure(Font font, ModuleConfig cfg) {
        // With KEY_SIZE 14 and GAP 2 the block is 14*3 + 2*2 = 46 pixels wide and 14*2 + 2 = 30
        // tall, covering three key columns and two key rows.
        int w = KEY_SIZE * 3 + GAP * 2;
        int h = KEY_SIZE * 2 + GAP;
        return new ModuleSize(w, h);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font, int x, int y, ModuleConfig cfg) {
        Minecraft mc = Minecraft.getInstance();
        // The fallback colour here repeats the default declared in colorSlots; keep both the same
        // so an unset slot looks like the advertised default.
        int active = cfg.textColor("active", 0xFF7E0E81);
        int inactive = 0x40FFFFFF;

        // The mappings are read from the game options, so the indicator follows the player's
        // rebinds rather than fixed physical keys.
        KeyMapping kw = mc.options.keyUp;
        KeyMapping ks = mc.options.keyDown;
        KeyMapping ka = mc.options.keyLeft;
        KeyMapping kd = mc.options.keyRight;

        // cx is the middle column, x + 16, used by W and S; D sits at x + 32, and the bottom row
        // starts at y + 16.
        int cx = x + KEY_SIZE + GAP;
        drawKey(gfx, font, cx, y, KEY_SIZE, KEY_SIZE, "W", kw.isDown(), active, inactive, cfg);
        drawKey(gfx, font, x, y + KEY_SIZE + GAP, KEY_SIZE, KEY_SIZE, "A", ka.isDown(), active, inactive, cfg);
        drawKey(gfx, font, cx, y + KEY_SIZE + GAP, KEY_SIZE, KEY_SIZE, "S", ks.isDown(), active, inactive, cfg);
        drawKey(gfx, font, cx + KEY_SIZE + GAP, y + KEY_SIZE + GAP, KEY_SIZE, KEY_SIZE, "D", kd.isDown(), active, inactive, cfg);
    }

    private void drawKey(GuiGraphicsExtractor gfx, Font font, int x, int y, int w, int h, String label,
                         boolean pressed, int activeColor, int inactiveColor, ModuleConfig cfg) {
        // A pressed key keeps the active colour's RGB but forces alpha 0xA0, so the fill stays
        // translucent even when the configured colour is opaque.
        int fill = pressed ? (0xA0000000 | (activeColor & 0xFFFFFF)) : 0x26FFFFFF;
        int border = pressed ? activeColor : 0x40FFFFFF;
        drawKeyChrome(gfx, x, y, x + w, y + h, fill, border);
        Component txt = DorneNoFonts.ui(Component.literal(label).withStyle(s -> s.withColor(pressed ? activeColor : inactiveColor)));
        // Integer division centres the label; an odd leftover pixel falls to the right or bottom.
        int tx = x + (w - font.width(txt)) / 2;
        int ty = y + (h - font.lineHeight) / 2;
        OverlayText.draw(gfx, font, txt, tx, ty, 0xFFFFFFFF, cfg);
    }

    private static void drawKeyChrome(GuiGraphicsExtractor gfx, int x1, int y1, int x2, int y2, int fill, int border) {
        PerformanceSurface.fill(gfx, x1, y1, x2, y2, 0, fill);
        PerformanceSurface.outline(gfx, x1, y1, x2, y2, 0, border, 1, CornerMask.ALL, true, true, true, true);
    }
}
