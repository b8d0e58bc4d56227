/*
 * Checks the auto_borderless_fullscreen module in two ways. The first starts a separate game
 * process from a config that already enables the module. It then tells a resized window from the
 * 640x360 one by where the Back button was drawn. The second switches the module on in the running
 * game and checks both the fullscreen mode and that the window width matches the monitor's current
 * mode.
 */
package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.StandInProcess;
import dorneno.ddrx.client.compat.fullscreen.FullscreenManager;
import dorneno.ddrx.client.compat.fullscreen.FullscreenMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class AutoBorderlessFullscreenTest {
    /**
     * Captures the Back button's X and Y from the screen dump of the process.
     */
    private static final Pattern BACK = Pattern.compile("widget PillButton \"Back\" (\\d+) (\\d+)");

    @Test
    void enabledTheGameGoesBorderlessOnceTheTitleScreenShows(@TempDir final Path game) throws IOException {
        // The config is written under the temporary game directory, so this file is what the new
        // process reads when it starts.
        final Path config = game.resolve("config/dorneno/dorneno.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"uiDesignRevision\": 4, \"modules\": {\"auto_borderless_fullscreen\": {\"enabled\": true}}}");
        // The settings screen's Back button sits centred near the bottom: at 320x340 GUI pixels in the
        // 640x360 window, further right and down once the window covers the larger monitor.
        final String out = StandInProcess.run(game, List.of(), List.of(), "tick 70", "config", "screen");
        final Matcher back = BACK.matcher(out);
        assertTrue(back.find(), out);
        assertTrue(Integer.parseInt(back.group(1)) > 220 && Integer.parseInt(back.group(2)) > 330, "still windowed: " + back.group());
    }

    @Test
    void turningItOnInAWindowedGameMakesTheWindowBorderless() {
        // Three seconds on the title screen mark the window ready (once per game).
        StandInGame.run("leave", "tick 61");
        final FullscreenManager window = FullscreenManager.get();
        // Starting from OFF means the BORDERLESS check below can only pass through the module's
        // own action.
        window.setFullscreenMode(FullscreenMode.OFF);
        final ModuleConfig cfg = OverlayModuleRegistry.byId("auto_borderless_fullscreen").config();
        try {
            cfg.enabled = true;
            StandInGame.run("tick 1");
            assertEquals(FullscreenMode.BORDERLESS, window.mode());
            final Window glfw = Minecraft.getInstance().getWindow();
            // A borderless window covers its monitor, so its width equals the width of the
            // monitor's current video mode.
            assertEquals(glfw.findBestMonitor().currentMode().getWidth(), glfw.getWidth());
        } finally {
            cfg.enabled = false;
            // The finally block switches the module off and the window back to OFF even when an
            // assertion fails, so later tests start windowed.
            window.setFullscreenMode(FullscreenMode.OFF);
        }
    }
}
