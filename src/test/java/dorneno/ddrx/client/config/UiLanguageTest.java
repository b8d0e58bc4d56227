/*
 * Checks the DorneNo UI language apart from Minecraft's own. The settings stepper switches the
 * mod's texts to German while the game's keys and selected language stay English. A language in
 * the launcher transfer file is applied at start. Both paths store the choice as de_de in
 * dorneno.json, and AfterEach returns to AUTO on the title screen.
 */
package dorneno.ddrx.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.StandInProcess;
import dorneno.ddrx.platform.Platform;

class UiLanguageTest {
    @AfterEach
    void backToAuto() {
        LanguageSwitcher.apply(Minecraft.getInstance(), DorneNoLanguage.AUTO, null);
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
    }

    @Test
    void theLanguageStepperTurnsDorneNoGermanWhileMinecraftStaysEnglish() throws IOException {
        StandInGame.run("join", "leave");
        // Set explicitly so the stepper starts from Auto, whatever an earlier test left.
        LanguageSwitcher.apply(Minecraft.getInstance(), DorneNoLanguage.AUTO, null);
        // The stepper's middle steps forward: Auto, English, German.
        StandInGame.run("config", "tick 20", "click 420 86", "tick 20", "click 420 86", "tick 20");
        // One frame's text covers both the mod's keys, in German, and the vanilla Back button.
        final String out = StandInGame.run("frame");
        assertTrue(out.contains("text: DorneNo-Einstellungen"), out);
        assertTrue(out.contains("text: Sprache"), out);
        assertTrue(out.contains("text: Deutsch"), out);
        // Minecraft's own keys keep Minecraft's language.
        assertTrue(out.contains("text: Back"), out);
        assertEquals("en_us", Minecraft.getInstance().getLanguageManager().getSelected());
        assertTrue(Files.readString(Platform.configDir().resolve("dorneno/dorneno.json")).contains("\"uiLanguage\": \"de_de\""));
    }

    @Test
    void theLauncherTransferFileChoosesTheLanguageAtStart(@TempDir final Path game) throws IOException {
        // The transfer file sits in the wind folder of a fresh temporary game, so only this file
        // decides the language.
        final Path transfer = game.resolve("wind/dorneno-transpher.json");
        Files.createDirectories(transfer.getParent());
        Files.writeString(transfer, "{\"language\": \"de\"}");
        final String out = StandInProcess.run(game, List.of(), List.of(), "tick 1", "config", "frame");
        assertTrue(out.contains("text: DorneNo-Einstellungen"), out);
        // The short code de from the transfer file is saved as de_de.
        assertTrue(Files.readString(game.resolve("config/dorneno/dorneno.json")).contains("\"uiLanguage\": \"de_de\""));
    }
}
