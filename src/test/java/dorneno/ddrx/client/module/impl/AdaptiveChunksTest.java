package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class AdaptiveChunksTest {
    /**
     * The 11 in the toast matches the min_chunks floor set below.
     */
    private static final String FLOOR_TOAST =
            "120 FPS not reached even at 11 chunks. Try lower graphics settings or a performance mod like Sodium.";
    private ModuleConfig cfg;

    @AfterEach
    void off() {
        cfg.enabled = false;
        // One tick so the module sees itself switched off before the next test.
        StandInGame.run("tick 1");
    }

    @Test
    void stutteringFramesShortenTheViewDistanceAndWarnAtTheMinimum() throws InterruptedException {
        // Joining again starts a 40-tick quiet period for world drawing.
        StandInGame.run("join", "tick 41");
        final Minecraft mc = Minecraft.getInstance();
        // The start at 12 lies inside 11..16, so one step down reaches the floor.
        assertEquals(12, mc.options.renderDistance().get());
        cfg = OverlayModuleRegistry.byId(AdaptiveChunksModule.ID).config();
        cfg.setExtra("min_chunks", 11);
        cfg.setExtra("max_chunks", 16);
        cfg.enabled = true;

        // One frame per tick; every twelfth frame stalls for 25 ms (8% micro-stutters). The module
        // warms up for 8 s of game time and judges 20 s windows; after a change it waits 12 s of
        // game time and until the fog has eased to the new distance (0.85 chunks a second).
        float nearestFog = Float.MAX_VALUE;
        boolean warned = false;
        // Capped at 4000 ticks; the loop stops on the first frame that shows the warning.
        for (int tick = 1; tick <= 4000 && !warned; tick++) {
            if (tick % 12 == 0) {
                // The sleep comes before the tick, so that tick's frame is the slow one.
                Thread.sleep(25);
            }
            StandInGame.run("tick 1");
            nearestFog = Math.min(nearestFog, mc.gameRenderer.lastFogEnd());
            warned = mc.gameRenderer.lastGui().drawnText().contains(FLOOR_TOAST);
        }
        // The fog (and the drawn sections) eased from 12 chunks in to 11, then the warning came.
        assertEquals(11 * 16, nearestFog);
        assertTrue(warned, "no warning at the minimum");
    }
}
