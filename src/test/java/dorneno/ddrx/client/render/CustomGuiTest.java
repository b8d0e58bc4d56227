package dorneno.ddrx.client.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnShape;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.inventory.Slot;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class CustomGuiTest {
    private ModuleConfig cfg;

    @AfterEach
    void off() {
        cfg.enabled = false;
        Minecraft.getInstance().gui.setScreen(null);
    }

    private static List<DrawnShape> fills() {
        StandInGame.run("frame");
        return Minecraft.getInstance().gameRenderer.lastGui().drawnShapes().stream().filter(s -> s.what().equals("fill")).toList();
    }

    @Test
    void frostedStylePaintsAGlassPanelAndSlotCellsOverTheContainer() {
        StandInGame.run("join");
        final Minecraft mc = Minecraft.getInstance();
        cfg = OverlayModuleRegistry.byId("custom_gui").config();
        cfg.enabled = true;
        cfg.setExtra("colorMode", "FROSTED");
        final InventoryScreen screen = new InventoryScreen(mc.player);
        screen.getMenu().addSlot(new Slot(mc.player.getInventory(), 9, 8, 84));
        mc.gui.setScreen(screen);
        // 176x166 image in the middle of the 640x360 GUI.
        final int left = 232;
        final int top = 97;
        final int slotX = left + 8;
        final int slotY = top + 84;

        List<DrawnShape> fills = fills();
        assertTrue(fills.stream().anyMatch(s -> s.y1() == top && s.y2() == top + 166 && s.x1() <= left + 8 && s.x2() >= left + 168),
                "no panel over the container image");
        assertTrue(fills.stream().anyMatch(s -> s.x1() >= slotX - 1 && s.x2() <= slotX + 17 && s.y1() >= slotY - 1 && s.y2() <= slotY + 17),
                "no glass cell around the slot");

        cfg.enabled = false;
        fills = fills();
        assertFalse(fills.stream().anyMatch(s -> s.x1() >= slotX - 1 && s.x2() <= slotX + 17 && s.y1() >= slotY - 1 && s.y2() <= slotY + 17));
    }
}
