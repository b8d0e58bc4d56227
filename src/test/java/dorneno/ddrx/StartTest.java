package dorneno.ddrx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.DorneNoClient;

class StartTest {
    @Test
    void modStartsOnTheStandInAndItsSettingsOpenFromTheModList() {
        // Leave first, so the game starts at the menu whatever an earlier test in this JVM left.
        StandInGame.run("leave");
        assertTrue(DorneNoClient.isReady());
        final String out = StandInGame.run("config", "frame", "screen");
        assertTrue(out.contains("screen dorneno.ddrx.client.gui.DorneNoSettingsScreen"), out);
        assertTrue(out.contains("text: DorneNo Settings"), out);
        assertTrue(out.contains("text: Language"), out);
    }
}
