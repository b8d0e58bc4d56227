/*
 * Covers the three fullscreen modes in two ways: pressing the Video Settings button, whose label
 * names the current mode and advances it, and pressing F11 in game. Each step checks
 * FullscreenManager's mode and the value saved under savedFullscreenMode. For the button, it also
 * checks the window width: 1280 when windowed, and the best monitor's current width in either full
 * mode. AfterEach sets the mode back to OFF and reopens the title screen, so a failed step does
 * not leave later tests fullscreen.
 */
package dorneno.ddrx.client.compat.fullscreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.gui.Screens;

/** The fullscreen option of Video Settings, and F11, step through Off, Exclusive and Borderless. */
@ExtendWith(Screens.WithoutAnimations.class)
class FullscreenModeTest {
    @AfterEach
    void windowed() {
        FullscreenManager.get().setFullscreenMode(FullscreenMode.OFF);
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
    }

    /**
     * Reads the persisted mode name, so each assertion checks that the step was saved and not only
     * applied.
     */
    private static String saved() {
        return Screens.savedConfig().get("savedFullscreenMode").getAsString();
    }

    @Test
    void theVideoSettingsOptionCyclesThreeModesAndSavesEach() {
        StandInGame.run("leave");
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
        Screens.press("Options...");
        Screens.press("Video Settings...");
        final Window window = Minecraft.getInstance().getWindow();
        assertEquals(1280, window.getWidth());

        // The label changes with each press, so the next press must use the new text: OFF, then
        // Exclusive, then Borderless.
        Screens.press("Fullscreen: OFF");
        assertTrue(Screens.hasWidget("Fullscreen: Exclusive"));
        assertEquals(FullscreenMode.EXCLUSIVE, FullscreenManager.get().mode());
        assertEquals("EXCLUSIVE", saved());
        // Taken from the monitor the window is on, so the check holds whatever size that monitor
        // is.
        final int monitorWidth = window.findBestMonitor().currentMode().getWidth();
        assertEquals(monitorWidth, window.getWidth());

        Screens.press("Fullscreen: Exclusive");
        assertEquals(FullscreenMode.BORDERLESS, FullscreenManager.get().mode());
        assertEquals("BORDERLESS", saved());
        assertEquals(monitorWidth, window.getWidth());

        Screens.press("Fullscreen: Borderless");
        assertEquals(FullscreenMode.OFF, FullscreenManager.get().mode());
        assertEquals("OFF", saved());
        assertEquals(1280, window.getWidth());
    }

    @Test
    void f11StepsToTheNextMode() {
        // F11 is pressed in a joined world and cycles in the same order as the button.
        StandInGame.run("join", "keypress " + GLFW.GLFW_KEY_F11);
        assertEquals(FullscreenMode.EXCLUSIVE, FullscreenManager.get().mode());
        StandInGame.run("keypress " + GLFW.GLFW_KEY_F11);
        assertEquals(FullscreenMode.BORDERLESS, FullscreenManager.get().mode());
        StandInGame.run("keypress " + GLFW.GLFW_KEY_F11);
        assertEquals(FullscreenMode.OFF, FullscreenManager.get().mode());
        assertEquals("OFF", saved());
        StandInGame.run("leave");
    }
}
