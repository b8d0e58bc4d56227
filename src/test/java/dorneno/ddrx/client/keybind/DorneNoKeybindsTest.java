/*
 * Checks that each screen keybind opens its screen in a joined world. It sends the key name
 * through StandInGame and reads the screen dump that comes back. Setup turns on waypoints and
 * get_direction, and the teardown closes any open screen and restores get_direction's earlier
 * flag.
 */
package dorneno.ddrx.client.keybind;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** B, N and Right Shift; the walkie-talkie key V is tested with the voice module (cloudclient.VoiceTest). */
class DorneNoKeybindsTest {
    /**
     * The get_direction enabled flag from before the test, restored in the teardown.
     */
    private boolean directionWasEnabled;

    @BeforeEach
    void inAWorld() {
        StandInGame.run("join");
        OverlayModuleRegistry.byId("waypoints").config().enabled = true;
        directionWasEnabled = OverlayModuleRegistry.byId("get_direction").config().enabled;
        OverlayModuleRegistry.byId("get_direction").config().enabled = true;
    }

    @AfterEach
    void closeAndRestore() {
        Minecraft.getInstance().gui.setScreen(null);
        OverlayModuleRegistry.byId("get_direction").config().enabled = directionWasEnabled;
    }

    private static String press(final String key) {
        // Closing any open screen first keeps each check from seeing the screen that the previous
        // key opened.
        Minecraft.getInstance().gui.setScreen(null);
        // The tick handles the key, the frame draws the screen, and the screen command dumps its
        // class and text, which this method returns.
        return StandInGame.run("key " + key, "tick 1", "frame", "screen");
    }

    @Test
    void eachScreenKeyOpensItsScreenInGame() {
        String out = press("key.dorneno.create_waypoint");
        assertTrue(out.contains("screen dorneno.ddrx.client.gui.WaypointEditorScreen"), out);
        assertTrue(out.contains("text: New Waypoint"), out);

        out = press("key.dorneno.get_direction");
        assertTrue(out.contains("text: Choose Destination"), out);

        out = press("key.dorneno.open_overlay");
        // The overlay editor, or the module page left within the last five seconds.
        assertTrue(out.contains("screen dorneno.ddrx.client.gui.OverlayEditorScreen")
                || out.contains("screen dorneno.ddrx.client.gui.ModuleDetailScreen"), out);
    }
}
