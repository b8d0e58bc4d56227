/*
 * Checks what each info module draws in a HUD frame. A test switches one module on with
 * StandInGame.enable and sets the game state that module reads, such as the FPS counter, the
 * connection, the player's rotation and keys, or the mouse buttons. It then draws a frame and
 * checks the drawn text or shape colours. Setup joins a world and turns overlay animations off.
 * The teardown switches all six modules off, turns animations back on and releases held keys and
 * buttons, while tests that change extras or game fields restore them in finally blocks.
 */
package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.platform.StandInKeyboard;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnShape;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** FPS, ping, coordinates, usage, WASD and CPS: what each draws in the HUD frame. */
class InfoModulesTest {
    /**
     * Every module a test here may enable; the teardown switches each of them off.
     */
    private static final List<String> MODULES = List.of("fps", "ping", "coordinates", "usage", "wasd", "cps");

    private Minecraft mc;

    @BeforeEach
    void inAWorld() {
        StandInGame.run("join");
        mc = Minecraft.getInstance();
        // With animations off, panels are drawn at their final size in the very frame that gets
        // checked.
        ConfigManager.get().overlayAnimationsEnabled = false;
    }

    @AfterEach
    void switchOff() {
        MODULES.forEach(id -> OverlayModuleRegistry.byId(id).config().enabled = false);
        ConfigManager.get().overlayAnimationsEnabled = true;
        // keyUp is set directly rather than through the keyboard, so it is released here in
        // addition to releaseAll.
        mc.options.keyUp.setDown(false);
        StandInKeyboard.releaseAll();
    }

    @Test
    void fpsShowsTheGamesFrameRate() throws ReflectiveOperationException {
        StandInGame.enable("fps");
        // Minecraft.fps is static, so it is read and written with a null receiver, and the finally
        // block restores the old value for later tests.
        final Field fps = Minecraft.class.getDeclaredField("fps");
        fps.setAccessible(true);
        final int before = fps.getInt(null);
        fps.setInt(null, 144);
        try {
            final List<String> drawn = StandInGame.frameText();
            assertTrue(drawn.contains("FPS: 144"), String.valueOf(drawn));
        } finally {
            fps.setInt(null, before);
        }
    }

    @Test
    void pingShowsTheLatencyOfTheOwnPlayerEntryOrDashesWithoutOne() {
        StandInGame.enable("ping");
        final ClientPacketListener joined = mc.getConnection();
        try {
            // A connection whose only player entry is the player's own profile with latency 137 is
            // expected to show Ping: 137ms.
            mc.setConnection(new ClientPacketListener(List.of(new PlayerInfo(mc.player.getGameProfile(), 137)),
                    Set.of(mc.level.dimension())));
            List<String> drawn = StandInGame.frameText();
            assertTrue(drawn.contains("Ping: 137ms"), String.valueOf(drawn));
            // With no player entries there is no latency to read, so dashes are expected.
            mc.setConnection(new ClientPacketListener(List.of(), Set.of(mc.level.dimension())));
            drawn = StandInGame.frameText();
            assertTrue(drawn.contains("Ping: --"), String.valueOf(drawn));
        } finally {
            // Puts back the joined world's connection for the tests that follow.
            mc.setConnection(joined);
        }
    }

    @Test
    void coordinatesFollowThePlayerWithMotionArrowsFacingAndBiome() {
        final ModuleConfig cfg = StandInGame.enable("coordinates");
        // showDirection adds the facing label that is checked below.
        cfg.setExtra("showDirection", true);
        try {
            // Facing south (yaw 0): walking forward goes toward +Z.
            mc.player.setYRot(0f);
            mc.options.keyUp.setDown(true);
            // Eleven ticks of holding forward move the player to Z 2, and the trailing + marks
            // motion toward +Z.
            StandInGame.run("tick 11");
            List<String> drawn = StandInGame.frameText();
            assertTrue(drawn.contains("X: 0  Y: 64  Z: 2 +"), String.valueOf(drawn));
            assertTrue(drawn.contains("S"), String.valueOf(drawn));
            assertTrue(drawn.contains("Biome: Plains"), String.valueOf(drawn));

            mc.options.keyUp.setDown(false);
            StandInGame.run("tick 1");
            drawn = StandInGame.frameText();
            // Once the key is released the motion mark is gone, while the position stays at Z 2.
            assertTrue(drawn.contains("X: 0  Y: 64  Z: 2"), String.valueOf(drawn));
        } finally {
            cfg.setExtra("showDirection", false);
        }
    }

    @Test
    void theFacingLabelIsDrawnPastTheEndOfTheCoordinates() {
        final ModuleConfig cfg = StandInGame.enable("coordinates");
        cfg.setExtra("showDirection", true);
        try {
            mc.player.setYRot(0f);
            // Draws a frame so that the positioned text can be read from lastGui below.
            StandInGame.frameText();
            final List<DrawnText> drawn = mc.gameRenderer.lastGui().drawnTextAt();
            final DrawnText line = drawn.stream().filter(text -> text.text().startsWith("X: ")).findFirst().orElseThrow();
            final DrawnText facing = drawn.stream().filter(text -> text.text().equals("S")).findFirst().orElseThrow();
            // The label's x must be at least the line's x plus the line's width in the font, so
            // the two do not overlap.
            assertTrue(facing.x() >= line.x() + mc.font.width(line.text()), drawn.toString());
        } finally {
            cfg.setExtra("showDirection", false);
        }
    }

    @Test
    void usageShowsHeapAndCpuSampledInTheBackgroundAndOnlyTheChosenLines() throws InterruptedException {
        final ModuleConfig cfg = StandInGame.enable("usage");
        // Starts empty so that the polling loop runs at least once.
        List<String> drawn = List.of();
        // Sampled once a second on worker threads; polled for at most 5 s.
        for (final long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end
                && !(drawn.stream().anyMatch(line -> line.matches("CPU \\d+%")) && drawn.contains("GPU -- (unavailable)")); ) {
            // The loop ends when a CPU percentage and the GPU line are both drawn, or after 5 s.
            // Each pass waits 10 ms and ticks, so that background samples reach the HUD.
            Thread.sleep(10);
            StandInGame.run("tick 1");
            drawn = Minecraft.getInstance().gameRenderer.lastGui().drawnText();
        }
        // These assertions also run when the loop timed out, and they print the last drawn lines.
        assertTrue(drawn.stream().anyMatch(line -> line.matches("Memory \\d+ / \\d+ MB")), String.valueOf(drawn));
        assertTrue(drawn.stream().anyMatch(line -> line.matches("CPU \\d+%")), String.valueOf(drawn));
        // No NVIDIA driver on the stand-in.
        assertTrue(drawn.contains("GPU -- (unavailable)"), String.valueOf(drawn));

        // Turning off the gpu and cpu extras should leave only the memory line.
        cfg.setExtra("gpu", false);
        cfg.setExtra("cpu", false);
        try {
            drawn = StandInGame.frameText();
            assertTrue(drawn.stream().anyMatch(line -> line.startsWith("Memory ")), String.valueOf(drawn));
            assertTrue(drawn.stream().noneMatch(line -> line.startsWith("CPU") || line.startsWith("GPU")), String.valueOf(drawn));
        } finally {
            // Turns both lines back on for later tests.
            cfg.setExtra("gpu", true);
            cfg.setExtra("cpu", true);
        }
    }

    /** The fill of the key cap under the key's letter. */
    private static int capColor(final String letter) {
        // The last drawn text equal to the letter is taken as that key's label.
        final DrawnText label = Minecraft.getInstance().gameRenderer.lastGui().drawnTextAt().stream()
                .filter(text -> text.text().equals(letter)).reduce((first, last) -> last).orElseThrow();
        // Key caps are 14 by 14 fills, and the one containing the label's position gives the cap
        // colour.
        return Minecraft.getInstance().gameRenderer.lastGui().drawnShapes().stream()
                .filter(shape -> shape.what().equals("fill") && shape.x2() - shape.x1() == 14 && shape.y2() - shape.y1() == 14)
                .filter(shape -> shape.x1() <= label.x() && label.x() < shape.x2() && shape.y1() <= label.y() && label.y() < shape.y2())
                .map(DrawnShape::color).findFirst().orElseThrow();
    }

    @Test
    void wasdLightsTheCapsOfTheHeldMovementKeys() {
        // The active colour is set to 0xFF00C040, and the lit cap is expected as 0xA000C040, the
        // same colour with alpha 0xA0.
        StandInGame.enable("wasd").setTextColor("active", 0xFF00C040);
        try {
            mc.options.keyUp.setDown(true);
            StandInGame.frameText();
            assertEquals(0xA000C040, capColor("W"));
            // S is not held, so its cap keeps the idle fill 0x26FFFFFF.
            assertEquals(0x26FFFFFF, capColor("S"));
            mc.options.keyUp.setDown(false);
            StandInGame.frameText();
            assertEquals(0x26FFFFFF, capColor("W"));
        } finally {
            // clearTextColor removes the custom active colour again.
            OverlayModuleRegistry.byId("wasd").config().clearTextColor("active");
        }
    }

    @Test
    void cpsCountsEachPressOfEitherMouseButtonOncePerFrameEdge() {
        StandInGame.enable("cps");
        // Three presses of the left button, each held over two frames and released in a third
        // frame.
        for (int click = 0; click < 3; click++) {
            StandInKeyboard.holdButton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            StandInGame.frameText();
            // Held over several frames: still one click.
            StandInGame.frameText();
            StandInKeyboard.releaseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            StandInGame.frameText();
        }
        StandInKeyboard.holdButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The right button held in this frame counts once, which gives L: 3  R: 1.
        final List<String> drawn = StandInGame.frameText();
        assertTrue(drawn.contains("L: 3  R: 1"), String.valueOf(drawn));
    }
}
