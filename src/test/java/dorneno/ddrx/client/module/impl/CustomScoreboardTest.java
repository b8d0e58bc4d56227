/*
 * Checks that the custom_scoreboard module takes the place of the vanilla sidebar. The test sets
 * up a three-line objective on the joined world's scoreboard, draws frames with the module on and
 * then off, and compares the positioned text recorded for each frame. The ordering scores 2, 1, 0
 * must stay hidden while a changed score is shown. The vanilla rows must appear once the module is
 * off, and not while it is on.
 */
package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class CustomScoreboardTest {
    /**
     * Config of the module under test, switched off again after each test.
     */
    private ModuleConfig cfg;

    @AfterEach
    void off() {
        cfg.enabled = false;
    }

    private static List<DrawnText> frame() {
        // Runs one frame and returns every text drawn in it together with its position.
        StandInGame.run("frame");
        return Minecraft.getInstance().gameRenderer.lastGui().drawnTextAt();
    }

    /** The stand-in's vanilla sidebar draws its names 103 px left of the right edge. */
    private static boolean vanillaRow(final List<DrawnText> drawn, final String name) {
        // The right-edge offset picks out the vanilla row from the module's own drawing of the
        // same line.
        final int x = Minecraft.getInstance().getWindow().getGuiScaledWidth() - 103;
        return drawn.stream().anyMatch(t -> t.text().equals(name) && t.x() == x);
    }

    @Test
    void replacesTheVanillaSidebarAndHidesFillerNumbers() {
        StandInGame.run("join");
        final Scoreboard scoreboard = Minecraft.getInstance().level.getScoreboard();
        final Objective objective = new Objective(scoreboard, Component.literal("SkyWars"));
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        // Servers number their sidebar lines 2, 1, 0 only to order them.
        scoreboard.setPlayerScore("Kills: 3", objective, 2);
        scoreboard.setPlayerScore("Map: Islands", objective, 1);
        scoreboard.setPlayerScore("play.example.net", objective, 0);
        cfg = OverlayModuleRegistry.byId("custom_scoreboard").config();
        cfg.enabled = true;

        List<DrawnText> drawn = frame();
        assertTrue(drawn.stream().anyMatch(t -> t.text().equals("SkyWars")));
        assertTrue(drawn.stream().anyMatch(t -> t.text().equals("Map: Islands")));
        // With the scores 2, 1, 0, the number 1 beside Map: Islands counts as filler and must not
        // be drawn.
        assertFalse(drawn.stream().anyMatch(t -> t.text().equals("1")), "filler number shown");

        // A real score is kept.
        scoreboard.setPlayerScore("Map: Islands", objective, 7);
        // After the score changes to 7, that number appears in the next frame.
        assertTrue(frame().stream().anyMatch(t -> t.text().equals("7")));

        // Switched off, vanilla's sidebar is back; none of its rows was drawn while the module was on.
        scoreboard.setPlayerScore("Map: Islands", objective, 1);
        cfg.enabled = false;
        // Collects every Map: Islands text drawn in the frame with the module off.
        final List<DrawnText> vanilla = frame().stream().filter(t -> t.text().equals("Map: Islands")).toList();
        assertTrue(vanillaRow(vanilla, "Map: Islands"));
        // The texts from the module-on frame are compared with these by contains, so any match
        // would mean the vanilla row was drawn while the module was on.
        assertFalse(drawn.stream().anyMatch(vanilla::contains), "vanilla sidebar still drawn");
    }
}
