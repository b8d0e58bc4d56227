/*
 * Opens vanilla menus from the title screen or with Escape in game, and checks that DorneNo's
 * restyling takes hold. That covers pill buttons in place of vanilla ones, a toolbar with
 * Settings, Mods and a classic-menu switch, a blur toggle, the death position and the frosted
 * backdrop. Toggles are made through button presses and then read back from the saved settings or
 * from ConfigManager. The after-each step restores the styled menus with blur and leaves the
 * world, so every test starts from the same settings.
 */
package dorneno.ddrx.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnShape;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.compat.CompatStatus;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.gui.DorneNoSettingsScreen;
import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.gui.Screens;
import dorneno.ddrx.client.render.frosted.FrostedGpu;
import dorneno.ddrx.client.ui.widget.PillButton;

/**
 * Restyled options menu, styled pause menu, styled title screen, death coordinates, frosted
 * backdrop, compat notice.
 */
@ExtendWith(Screens.WithoutAnimations.class)
class VanillaMenusTest {
    @AfterEach
    void styledMenusWithBlur() {
        ConfigManager.get().useClassicPauseScreen = false;
        ConfigManager.get().pauseMenuBlur = true;
        ConfigManager.save();
        StandInGame.run("leave");
    }

    private static void title() {
        // Leaving first means the title screen is opened with no world joined.
        StandInGame.run("leave");
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
    }

    @Test
    void theTitleScreenHasPillsAToolbarAndASwitchToTheClassicMenu() {
        title();
        assertInstanceOf(PillButton.class, Screens.widget("Singleplayer"));
        assertTrue(Screens.shows("Dorne") && Screens.shows("No"));

        Screens.press("Settings");
        assertInstanceOf(DorneNoSettingsScreen.class, Screens.current());
        Screens.press("Back");
        assertInstanceOf(TitleScreen.class, Screens.current());

        Screens.press("Classic menu");
        // savedConfig reads back what was written, so the switch is stored at once, not only held
        // in memory.
        assertTrue(Screens.savedConfig().get("useClassicPauseScreen").getAsBoolean());
        // The classic title screen has vanilla buttons again, not pills.
        assertFalse(Screens.widget("Singleplayer") instanceof PillButton);
        Screens.press("DorneNo menu");
        assertFalse(ConfigManager.get().useClassicPauseScreen);

        // The pill keeps the vanilla button's action.
        Screens.press("Singleplayer");
        assertInstanceOf(SelectWorldScreen.class, Screens.current());
    }

    @Test
    void theOptionsMenuIsRestyledAndItsToolbarReachesTheBrowser() {
        title();
        Screens.press("Options...");
        assertInstanceOf(OptionsScreen.class, Screens.current());
        assertInstanceOf(PillButton.class, Screens.widget("Video Settings..."));
        assertTrue(Screens.shows("Dorne"));

        Screens.press("Mods");
        // Opening the browser can take several frames, so frames run until it is current; the text
        // names what was waited for.
        Screens.frameUntil(() -> Screens.current() instanceof ModBrowserScreen, "browser from the options toolbar");
        // Escape in the browser goes back to the options screen it was opened from.
        StandInGame.run("keypress " + GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(OptionsScreen.class, Screens.current());
        Screens.press("Done");
        Screens.frameUntil(() -> Screens.current() instanceof TitleScreen, "Done back to the title screen");
    }

    @Test
    void escapeInGameOpensTheStyledPauseMenuWithItsToolbarAndCompatNotice() {
        StandInGame.run("join", "keypress " + GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(PauseScreen.class, Screens.current());
        assertInstanceOf(PillButton.class, Screens.widget("Back to Game"));
        final String notice = CompatStatus.buildNoticeText();
        // The notice line is drawn only when CompatStatus has text; null leaves nothing to check.
        if (notice != null) {
            final DrawnText line = Screens.text(notice);
            // Expected y is 360 - 8 - 9 = 343 on the 360 px tall screen: an 8 px margin above the
            // bottom and 9 px for the line.
            assertEquals(360 - 8 - 9, line.y());
        }

        Screens.press("Blur: On");
        assertTrue(Screens.shows("Blur: Off"));
        // The toggle's new state is already in the stored settings: pauseMenuBlur is false.
        assertFalse(Screens.savedConfig().get("pauseMenuBlur").getAsBoolean());

        Screens.press("Classic menu");
        // The switch rebuilds the pause menu, so frames run until its own button appears.
        Screens.frameUntil(() -> Screens.hasWidget("DorneNo menu"), "classic pause menu");
        assertInstanceOf(Button.class, Screens.widget("Back to Game"));
        assertFalse(Screens.widget("Back to Game") instanceof PillButton);
        Screens.press("DorneNo menu");
        assertInstanceOf(PillButton.class, Screens.widget("Back to Game"));

        Screens.press("Back to Game");
        // A null screen means the pause menu has closed and play has resumed.
        Screens.frameUntil(() -> Screens.current() == null, "back in the game");
    }

    @Test
    void theDeathScreenSaysWhereThePlayerDied() {
        StandInGame.run("join");
        final var player = Minecraft.getInstance().player;
        // This position shows as 12, 64, -4. The coordinates are floored, so 12.5 becomes 12, and
        // the negative -3.2 goes down to -4, not up to -3.
        player.setPos(12.5, 64, -3.2);
        player.setHealth(0);
        // One tick lets the game notice zero health and open the death screen.
        StandInGame.run("tick 1");
        assertInstanceOf(DeathScreen.class, Screens.current());
        assertTrue(Screens.shows("You died at 12, 64, -4"));
        // Health is restored so the player is not left dead in a world a later test may join.
        player.setHealth(20);
    }

    @Test
    void menuBackdropsStayFrostedFrameAfterFrame() {
        // After start-up the GPU effects wait out a quiet period of 40 ticks.
        title();
        // 60 ticks is past the 40-tick quiet period, with margin.
        StandInGame.run("tick 60", "config");
        // Each frame submits a frosted backdrop and a dozen glass cards; thousands of submits in all.
        for (int frame = 0; frame < 600; frame++) {
            Screens.frame();
        }
        assertFalse(FrostedGpu.failed(), FrostedGpu.failureDetail());
        // The menu's late backdrop is blurred at the frame's blur split.
        assertTrue(RenderSystem.getDevice().drawCalls().stream()
                .anyMatch(draw -> draw.pass().equals("dorneno frosted late down 0")));
        // Blurred, the backdrop's dim keeps its own alpha; the flat fallback darkens it.
        final DrawnShape dim = Minecraft.getInstance().gameRenderer.lastGui().drawnShapes().stream()
                .filter(shape -> shape.what().equals("fill") && shape.x2() - shape.x1() == 640 && shape.y2() - shape.y1() == 360)
                .findFirst().orElse(null);
        // Only a fill of exactly 640 by 360 covers the whole screen; that fill is the dim, and it
        // must exist before its colour is compared.
        assertNotNull(dim);
        assertEquals(UiPalette.menuDim(), dim.color());
    }
}
