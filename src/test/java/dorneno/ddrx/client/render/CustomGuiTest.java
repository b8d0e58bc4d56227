/*
 * Exercises the custom_gui module by rendering frames and inspecting the shapes and text recorded
 * by the last GUI extractor. The cases covered are Frosted glass over the inventory, the Dark tint
 * on container and hotbar textures with light labels, a cursor-coloured slot highlight, recoloured
 * hearts, and a hotbar selection that slides the short way when it wraps. keep snapshots the
 * module's extra object (deep copy) and text colours before each test. off restores them, disables
 * the module and closes any screen, so settings changed in one test don't leak into the next.
 */
package dorneno.ddrx.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnShape;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class CustomGuiTest {
    /** The Dark style's texture tint (CustomGuiSupport.TEXTURE_TINT without alpha). */
    private static final int DARK_TINT = 0x4e5668;
    /**
     * Shapes record what they drew; this is the id under which the inventory background texture
     * appears.
     */
    private static final String INVENTORY_TEXTURE = "minecraft:textures/gui/container/inventory.png";

    private ModuleConfig cfg;
    private JsonObject extra;
    private Map<String, Integer> colors;

    @BeforeEach
    void keep() {
        StandInGame.run("join");
        cfg = OverlayModuleRegistry.byId("custom_gui").config();
        // A deep copy, because setExtra changes cfg.extra in place and restoring the same object
        // would bring the changes back.
        extra = cfg.extra.deepCopy();
        colors = new LinkedHashMap<>(cfg.textColors);
    }

    @AfterEach
    void off() {
        cfg.enabled = false;
        cfg.extra = extra;
        cfg.textColors = colors;
        Minecraft.getInstance().gui.setScreen(null);
    }

    private static GuiGraphicsExtractor frame() {
        StandInGame.run("frame");
        // The extractor kept from the frame just run; its recorded shapes and text are what the
        // tests inspect.
        return Minecraft.getInstance().gameRenderer.lastGui();
    }

    private static List<DrawnShape> shapes(GuiGraphicsExtractor gui, String what) {
        // Sprites are recorded under their id, plain rectangles under "fill".
        return gui.drawnShapes().stream().filter(s -> s.what().equals(what)).toList();
    }

    /** Turns Custom GUI on in colorMode and opens the inventory (image at 232, 97 of the 640x360 GUI). */
    private InventoryScreen openInventory(String colorMode) {
        cfg.enabled = true;
        cfg.setExtra("colorMode", colorMode);
        InventoryScreen screen = new InventoryScreen(Minecraft.getInstance().player);
        Minecraft.getInstance().gui.setScreen(screen);
        return screen;
    }

    /** Hotbar restyling on, Dark: the selection frame's x (slot 0 at 228, slot 8 at 388). */
    private int hotbarSelectionX() {
        List<DrawnShape> selection = shapes(frame(), "minecraft:hud/hotbar_selection");
        // Exactly one selection frame must be drawn; the smooth slide must not draw an extra one.
        assertEquals(1, selection.size());
        return selection.get(0).x1();
    }

    private static List<DrawnShape> fills() {
        StandInGame.run("frame");
        return Minecraft.getInstance().gameRenderer.lastGui().drawnShapes().stream().filter(s -> s.what().equals("fill")).toList();
    }

    @Test
    void frostedStylePaintsAGlassPanelAndSlotCellsOverTheContainer() {
        final Minecraft mc = Minecraft.getInstance();
        cfg.enabled = true;
        cfg.setExtra("colorMode", "FROSTED");
        final InventoryScreen screen = new InventoryScreen(mc.player);
        mc.gui.setScreen(screen);
        // 176x166 image in the middle of the 640x360 GUI.
        final int left = 232;
        final int top = 97;
        // The first main-inventory slot sits 8, 84 into the image, at 240, 181 in GUI coordinates.
        final int slotX = left + 8;
        final int slotY = top + 84;

        List<DrawnShape> fills = fills();
        // The panel must span the image's full height (97 to 263) and cover at least x 240 to 400.
        assertTrue(fills.stream().anyMatch(s -> s.y1() == top && s.y2() == top + 166 && s.x1() <= left + 8 && s.x2() >= left + 168),
                "no panel over the container image");
        // The cell may reach one pixel beyond the 16-pixel slot: x 239..257, y 180..198.
        assertTrue(fills.stream().anyMatch(s -> s.x1() >= slotX - 1 && s.x2() <= slotX + 17 && s.y1() >= slotY - 1 && s.y2() <= slotY + 17),
                "no glass cell around the slot");

        cfg.enabled = false;
        fills = fills();
        // With the module off, no fill lies inside that cell.
        assertFalse(fills.stream().anyMatch(s -> s.x1() >= slotX - 1 && s.x2() <= slotX + 17 && s.y1() >= slotY - 1 && s.y2() <= slotY + 17));
    }

    @Test
    void darkStyleTintsTheContainerTextureAndLightensItsLabels() {
        InventoryScreen screen = openInventory("DARK");
        GuiGraphicsExtractor gui = frame();

        List<DrawnShape> panel = shapes(gui, INVENTORY_TEXTURE);
        assertFalse(panel.isEmpty(), "container texture not drawn");
        // A colour of −1 would mean the texture was drawn untinted; every draw must instead carry
        // the Dark tint in its RGB bits.
        assertTrue(panel.stream().allMatch(s -> s.color() != -1 && (s.color() & 0xFFFFFF) == DARK_TINT),
                "container texture not tinted: " + panel);
        String title = screen.getTitle().getString();
        // The title must be drawn in 0xFFE8ECF0 rather than the default label colour.
        assertTrue(gui.drawnTextAt().stream().anyMatch(t -> t.text().equals(title) && t.color() == 0xFFE8ECF0),
                "label not light: " + gui.drawnTextAt());
    }

    @Test
    void hoveredSlotIsHighlightedInTheCursorColour() {
        openInventory("DARK");
        Minecraft mc = Minecraft.getInstance();
        // The cursor colour carries alpha 0xE0; the highlight asserted below has alpha 0x80 with
        // the same RGB.
        cfg.setTextColor("cursor", 0xE0FF8800);
        double scale = mc.getWindow().getGuiScale();
        // The slot's centre is 248, 189 in GUI units; multiplying by the GUI scale turns it into
        // the window pixels the mouse handler takes.
        mc.mouseHandler.setPosition((232 + 8 + 8) * scale, (97 + 84 + 8) * scale);
        try {
            GuiGraphicsExtractor gui = frame();
            assertTrue(shapes(gui, "minecraft:container/slot_highlight_front").isEmpty(), "vanilla highlight still drawn");
            // Exactly one fill must cover the 16×16 slot from 240, 181 to 256, 197.
            assertEquals(1, shapes(gui, "fill").stream().filter(s -> s.color() == 0x80FF8800
                    && s.x1() == 240 && s.y1() == 181 && s.x2() == 256 && s.y2() == 197).count());
        } finally {
            // Resetting the mouse in finally keeps a failed assertion from leaving the slot
            // hovered for later tests.
            mc.mouseHandler.setPosition(0, 0);
        }
    }

    @Test
    void heartsAreDrawnInTheChosenColour() {
        cfg.enabled = true;
        cfg.setTextColor("heart", 0xFF00FF00);
        GuiGraphicsExtractor gui = frame();

        // The vanilla full-heart sprite must be gone, replaced by fills in the chosen colour.
        assertTrue(shapes(gui, "minecraft:hud/heart/full").isEmpty(), "vanilla red hearts still drawn");
        // Ten hearts from x 229 at y 321 (9x9 each, 8 apart).
        assertTrue(shapes(gui, "fill").stream().filter(s -> s.color() == 0xFF00FF00 && s.y1() >= 321 && s.y2() <= 330
                && s.x1() >= 229 && s.x2() <= 229 + 81).count() >= 10, "no green hearts");
    }

    @Test
    void hotbarTakesTheInventoryStyle() {
        cfg.enabled = true;
        cfg.setExtra("colorMode", "DARK");
        cfg.setExtra("hotbarStyle", true);
        List<DrawnShape> hotbar = shapes(frame(), "minecraft:hud/hotbar");

        assertEquals(1, hotbar.size());
        // Alpha is masked off, so only the tint's RGB is compared.
        assertEquals(DARK_TINT, hotbar.get(0).color() & 0xFFFFFF, "hotbar not tinted");
    }

    @Test
    void wheelScrollPastTheEndSlidesTheSelectionTheShortWay() {
        cfg.enabled = true;
        cfg.setExtra("colorMode", "DARK");
        cfg.setExtra("hotbarStyle", true);
        // Smoothing is off first so the frame sits exactly on slot 0 at 228. Slots are 20 apart
        // (228 to 388 across eight steps).
        cfg.setExtra("smoothInventory", false);
        Minecraft.getInstance().player.getInventory().setSelectedSlot(0);
        assertEquals(228, hotbarSelectionX());
        cfg.setExtra("smoothInventory", true);

        // One wheel step at the screen centre moves the selection from slot 0 back to slot 8.
        StandInGame.run("scroll 320 180 1");
        // Slot 0 to slot 8 by the wheel: the frame comes in from the right (past 388), not across the bar.
        int x = hotbarSelectionX();
        // A frame between 389 and 408 lies right of slot 8 and within one slot width of it, so the
        // slide came in from past the end.
        assertTrue(x > 388 && x <= 408, "selection at " + x);
    }
}
