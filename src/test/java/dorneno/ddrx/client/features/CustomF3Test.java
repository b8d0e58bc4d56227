/*
 * Checks the custom F3 module's simple panel. With the module on, F3 shows a compact panel with
 * FPS, whole-block coordinates and a treasure hint instead of the vanilla debug lines. With it
 * off, the vanilla screen is drawn exactly once.
 */
package dorneno.ddrx.client.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class CustomF3Test {
    /**
     * 292 is GLFW's key code for F3, the same value as GLFW_KEY_F3.
     */
    private static final String F3 = "keypress 292";
    private static final String VANILLA_LINE = "Minecraft 26.1.2 (stand-in)";
    private ModuleConfig cfg;

    @AfterEach
    void off() {
        cfg.enabled = false;
        // F3 toggles, so it is pressed again only while the debug screen is still open; an
        // unconditional press would open it for the next test.
        if (Minecraft.getInstance().getDebugOverlay().showDebugScreen()) {
            StandInGame.run(F3);
        }
    }

    @Test
    void compactPanelReplacesTheDebugScreenAndHintsAtTreasure() {
        StandInGame.run("join");
        cfg = OverlayModuleRegistry.byId(NewFeatures.CUSTOM_F3).config();
        cfg.setExtra("simple", true);
        cfg.enabled = true;
        // Chunk-local 9/9 is where buried treasure sits.
        Minecraft.getInstance().player.setPos(9.5, 64, 9.5);
        StandInGame.run(F3);

        final List<String> drawn = StandInGame.frameText();
        assertTrue(drawn.contains("FPS  60"), "drawn: " + drawn);
        assertTrue(drawn.contains("XYZ  9 / 64 / 9"));
        assertTrue(drawn.contains("Buried treasure spot"));
        assertFalse(drawn.contains(VANILLA_LINE));

        // Off, the vanilla debug screen is drawn (once, on top of the HUD panels).
        cfg.enabled = false;
        // No tick is run in between, because the next frame already follows the enabled flag.
        final List<String> vanilla = StandInGame.frameText();
        assertEquals(1, vanilla.stream().filter(VANILLA_LINE::equals).count());
        assertFalse(vanilla.contains("FPS  60"));
    }
}
