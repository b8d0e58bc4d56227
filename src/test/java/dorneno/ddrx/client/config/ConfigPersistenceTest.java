/*
 * Checks how dorneno.json is written. One test flips a switch in the live settings screen and
 * expects it to be saved when the screen closes. The other two start separate processes on a
 * temporary game folder: one migrates an old file on first load, and one checks that a switch
 * turned off on a fresh install survives the next start. The in-process test changes the shared
 * config, so it restores the switch and saves in finally.
 */
package dorneno.ddrx.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.StandInProcess;
import dorneno.ddrx.platform.Platform;

class ConfigPersistenceTest {
    private static JsonObject read(final Path file) throws IOException {
        // Parses the whole file as a JSON object. A missing key makes get return null, and the
        // callers' getAs calls would then fail.
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void aSwitchFlippedInTheSettingsIsWrittenToDornenoJsonWhenTheScreenCloses() throws IOException, InterruptedException {
        final Path file = Platform.configDir().resolve("dorneno/dorneno.json");
        // Joining and leaving puts the game on the title screen; the switch's starting value of
        // true is asserted next.
        StandInGame.run("join", "leave");
        assertTrue(ConfigManager.get().titleBackgroundBlur);
        try {
            // "Blur title screen background": the switch of the second row of the Appearance card.
            StandInGame.run("config", "tick 20", "click 450 176", "tick 1");
            // Back; the screen leaves with a short timed animation.
            String out = StandInGame.run("click 320 340", "screen");
            // The leave animation is timed, so the loop sleeps 10 ms and draws another frame, up
            // to 100 times (about a second), until the title screen is current.
            for (int frame = 0; frame < 100 && !out.contains("screen net.minecraft.client.gui.screens.TitleScreen"); frame++) {
                Thread.sleep(10);
                out = StandInGame.run("frame", "screen");
            }
            assertTrue(out.contains("screen net.minecraft.client.gui.screens.TitleScreen"), out);
            // The file is read from disk only after the title screen is back, which shows that the
            // save happens on close.
            assertFalse(read(file).get("titleBackgroundBlur").getAsBoolean());
        } finally {
            ConfigManager.get().titleBackgroundBlur = true;
            ConfigManager.save();
        }
    }

    @Test
    void anOldConfigIsMigratedAndWrittenBackOnTheFirstLoad(@TempDir final Path game) throws IOException {
        final Path file = game.resolve("config/dorneno/dorneno.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                {"uiDesignRevision": 2, "uiTheme": "DARK", "blurEnabled": true,
                 "modules": {"fps": {"enabled": true}, "waypoints": {"enabled": false}}}
                """);
        // One tick with no extra arguments is enough for the config to be loaded, migrated and
        // written back.
        StandInProcess.run(game, List.of(), List.of(), "tick 1");
        final JsonObject saved = read(file);
        // Revision 2 is raised to 4, and the DARK theme becomes CLEAR, both at the top level and
        // as the fps module's frostedTheme.
        assertEquals(4, saved.get("uiDesignRevision").getAsInt());
        assertEquals("CLEAR", saved.get("uiTheme").getAsString());
        assertTrue(saved.get("blurEnabled").getAsBoolean(), "own choices are kept");
        final JsonObject modules = saved.getAsJsonObject("modules");
        assertTrue(modules.getAsJsonObject("fps").get("enabled").getAsBoolean());
        assertEquals("CLEAR", modules.getAsJsonObject("fps").get("frostedTheme").getAsString());
        // Waypoints are switched on once per config.
        assertTrue(modules.getAsJsonObject("waypoints").get("enabled").getAsBoolean());
        // This flag marks the one-time waypoint switch as done for this file.
        assertTrue(saved.get("waypointDefaultsApplied").getAsBoolean());
    }

    @Test
    void aSwitchTurnedOffOnAFreshInstallStaysOffAtTheNextStart(@TempDir final Path game) throws IOException {
        final Path file = game.resolve("config/dorneno/dorneno.json");
        // The first start creates the file, and its contents are then edited on disk to act as the
        // player's choices.
        StandInProcess.run(game, List.of(), List.of(), "tick 1");
        final JsonObject fresh = read(file);
        fresh.addProperty("connectAdjacentOverlays", false);
        fresh.addProperty("uiAnimationsEnabled", false);
        Files.writeString(file, fresh.toString());
        // Settings and Back, which saves.
        StandInProcess.run(game, List.of(), List.of(), "config", "tick 1", "click 320 340", "tick 1");
        // connectAdjacentOverlays is still false after a run that loads, shows settings and saves,
        // so the save kept the loaded value.
        assertFalse(read(file).get("connectAdjacentOverlays").getAsBoolean());
    }
}
