package dorneno.ddrx.client.render.motionblur;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.systems.GpuDevice.DrawCall;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class MotionBlurFrameTest {
    private ModuleConfig cfg;

    @AfterEach
    void off() {
        cfg.enabled = false;
    }

    /** The blur passes drawn by one frame. */
    private static List<DrawCall> frame() {
        return StandInGame.frameDraws("dorneno motion blur 26");
    }

    @Test
    void turningTheCameraBlursTheFrameAlongTheTurn() {
        // Joining again starts a 40-tick quiet period for GPU effects.
        StandInGame.run("join", "tick 41");
        final Minecraft mc = Minecraft.getInstance();
        cfg = OverlayModuleRegistry.byId("motion_blur").config();
        cfg.setExtra("intensity", 60);
        cfg.enabled = true;
        // A frame before the turn gives the next frame a rotation to compare against. With no turn
        // in between, it draws no blur.
        frame();

        // A quick 40 degree turn right (not a cut, which starts at 45) shifts the samples left by the
        // largest offset.
        mc.player.setYRot(mc.player.getYRot() + 40f);
        final List<DrawCall> blur = frame();
        assertEquals(1, blur.size());
        // Only the first three floats are compared. Intensity 60 shows up as 0.6 in the third
        // slot.
        assertArrayEquals(new float[] {-0.035f, 0f, 0.6f}, Arrays.copyOf(blur.getFirst().uniforms().get("MotionBlurConfig"), 3), 1e-6f);

        // The turn was used by the previous frame, so an unchanged rotation draws nothing.
        assertTrue(frame().isEmpty(), "blurred without a turn");
        cfg.enabled = false;
        mc.player.setYRot(mc.player.getYRot() + 5f);
        // With the module off, even a 5 degree turn draws no pass.
        assertTrue(frame().isEmpty(), "blurred while off");
    }
}
