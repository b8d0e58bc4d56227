/*
 * Runs the `/dorneno-waypoint` client command in a joined world and checks which screen it leaves
 * open. A well-formed command opens the waypoint editor filled with the given coordinates and
 * dimension, while a malformed dimension opens no screen. The after-each step clears any open
 * screen so the next test starts without one.
 */
package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;

class WaypointCommandTest {
    @BeforeEach
    void inAWorld() {
        StandInGame.run("join");
    }

    @AfterEach
    void close() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Test
    void theCommandOpensAPrefilledWaypointEditor() {
        final String out = StandInGame.run("command /dorneno-waypoint 12 70 -3 minecraft:the_nether", "tick 1", "frame", "screen");
        assertTrue(out.contains("screen dorneno.ddrx.client.gui.WaypointEditorScreen"), out);
        assertTrue(out.contains("text: Last death"), out);
        // Frame text lines end in newlines, so this one substring proves the three fields read 12,
        // 70, -3 in that order.
        assertTrue(out.contains("text: 12\ntext: 70\ntext: -3\n"), out);
        assertTrue(out.contains("text: The Nether"), out);
    }

    @Test
    void aMalformedDimensionOpensNothing() {
        final String out = StandInGame.run("command /dorneno-waypoint 1 64 3 Not A Dimension", "tick 1", "screen");
        assertTrue(out.contains("command result 1"), out);
        assertTrue(out.contains("screen none"), out);
    }
}
