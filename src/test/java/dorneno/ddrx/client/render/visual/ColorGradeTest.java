/*
 * Checks the colour grade module. With its five extras set and the module enabled, each frame
 * after the 41-tick wait draws exactly one "dorneno color grade 26" pass whose ColorGradeConfig
 * uniform holds the converted settings; once disabled, frames draw no such pass.
 */
package dorneno.ddrx.client.render.visual;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.systems.GpuDevice.DrawCall;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class ColorGradeTest {
    private ModuleConfig cfg;

    @AfterEach
    void off() {
        cfg.enabled = false;
    }

    /** The grade passes drawn by one frame. */
    private static List<DrawCall> frame() {
        return StandInGame.frameDraws("dorneno color grade 26");
    }

    @Test
    void everyWorldFrameIsGradedWithTheChosenSettings() {
        // Joining again starts a 40-tick quiet period for GPU effects.
        StandInGame.run("join", "tick 41");
        cfg = OverlayModuleRegistry.byId(ColorGrade.MODULE_ID).config();
        cfg.setExtra("saturation", 150);
        cfg.setExtra("brightness", 50);
        cfg.setExtra("contrast", 100);
        cfg.setExtra("warmth", 25);
        cfg.setExtra("vignette", 50);
        cfg.enabled = true;

        // Two frames in a row show the pass is drawn every frame, not only the first one after
        // enabling.
        for (int i = 0; i < 2; i++) {
            final List<DrawCall> grade = frame();
            assertEquals(1, grade.size());
            // Only the uniform's first five floats are compared; any further values are ignored.
            assertArrayEquals(new float[] {1.5f, 0.2f, 1.0f, 0.5f, 0.35f},
                    Arrays.copyOf(grade.getFirst().uniforms().get("ColorGradeConfig"), 5), 1e-6f);
        }

        cfg.enabled = false;
        assertTrue(frame().isEmpty());
    }
}
