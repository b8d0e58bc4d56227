/*
 * Drives the waypoint screens with StandInGame commands, the way a player would. Key B opens the
 * editor, keystrokes replace the prefilled name and X, and a click on Save stores the waypoint
 * that the later checks build on. Each test joins a world with a name of its own and turns the
 * waypoints module on. The teardown stops navigation, restores the waypoints module's earlier
 * enabled flag and switches get_direction off. The tests then check the store, the navigation
 * target, the saved config and the text the screens show.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;

/** Waypoint editor and "get direction" prompt, waypoint manager. */
@ExtendWith(Screens.WithoutAnimations.class)
class WaypointScreensTest {
    /**
     * Holds the waypoints module's enabled flag from before the test, so the teardown can put it
     * back instead of leaving it on.
     */
    private boolean waypointsWereOn;

    @BeforeEach
    void freshWorldWithWaypointsOn() {
        // The System.nanoTime suffix gives each test a world name no earlier test used.
        StandInGame.run("join waypoint-screens-" + System.nanoTime(), "tick 1");
        // This is read before the override below, since reading it afterwards would always give
        // true.
        waypointsWereOn = OverlayModuleRegistry.byId("waypoints").config().enabled;
        OverlayModuleRegistry.byId("waypoints").config().enabled = true;
    }

    @AfterEach
    void offAndOut() {
        // Stops any navigation that the direction test started, before the world is left.
        NavigationState.stop();
        OverlayModuleRegistry.byId("waypoints").config().enabled = waypointsWereOn;
        OverlayModuleRegistry.byId("get_direction").setEnabled(false);
        StandInGame.run("leave");
    }

    /** Key B, a name and an X typed over the prefilled ones, then Save. */
    private static void createWaypoint(final String name, final String x) {
        // The tick lets the key press take effect, so the editor is already the current screen
        // when it is checked.
        StandInGame.run("keypress " + GLFW.GLFW_KEY_B, "tick 1");
        assertInstanceOf(WaypointEditorScreen.class, Screens.current());
        // The name field has the focus and holds "Waypoint".
        for (int i = 0; i < "Waypoint".length(); i++) {
            StandInGame.run("keypress " + GLFW.GLFW_KEY_BACKSPACE);
        }
        StandInGame.run("type " + name);
        // Moves the focus to the X field, where a single backspace clears the prefilled value
        // before the new one is typed.
        Screens.press("X");
        StandInGame.run("keypress " + GLFW.GLFW_KEY_BACKSPACE, "type " + x);
        Screens.click("Save");
    }

    @Test
    void theCreateKeyOpensTheEditorWhichStoresTheWaypoint() {
        createWaypoint("Home", "100");
        // A valid save closes the editor and leaves no screen open.
        assertNull(Screens.current());
        final List<Waypoint> all = WaypointStore.all();
        assertEquals(1, all.size());
        assertEquals("Home", all.getFirst().name);
        assertEquals(100, all.getFirst().x);
        // Only the name and X were typed, so Y 64 and the overworld dimension come from the
        // editor's prefilled values.
        assertEquals(64, all.getFirst().y);
        assertEquals("minecraft:overworld", all.getFirst().dimension);
    }

    @Test
    void coordinatesThatAreNotNumbersAreRefused() {
        createWaypoint("Home", "east");
        // Refused input keeps the editor open with its message, instead of closing it as a valid
        // save does.
        assertInstanceOf(WaypointEditorScreen.class, Screens.current());
        assertTrue(Screens.shows("Enter a name and valid coordinates."));
        assertTrue(WaypointStore.all().isEmpty());
    }

    @Test
    void theDirectionPromptStartsNavigationToAStoredWaypoint() throws ReflectiveOperationException {
        createWaypoint("Home", "100");
        // A fresh prompt: no last target left by an earlier test, which the prompt would offer instead.
        final Field lastTarget = NavigationState.class.getDeclaredField("lastTarget");
        lastTarget.setAccessible(true);
        // The field is static, so the receiver argument is null, and the value null clears the
        // remembered target.
        lastTarget.set(null, null);
        // Switched on for this test only, since the teardown switches it off again.
        OverlayModuleRegistry.byId("get_direction").setEnabled(true);
        StandInGame.run("keypress " + GLFW.GLFW_KEY_N, "tick 1");
        // The direction prompt is shown by the same WaypointEditorScreen class, here titled Choose
        // Destination.
        assertInstanceOf(WaypointEditorScreen.class, Screens.current());
        assertTrue(Screens.shows("Choose Destination"));
        assertTrue(Screens.shows("Waypoint: Home"));

        Screens.click("Start");
        assertNull(Screens.current());
        assertEquals("Home", NavigationState.target().name);
        assertEquals(100, NavigationState.target().x);
        // Starting navigation also writes get_direction as enabled into the saved config.
        assertTrue(Screens.savedConfig().getAsJsonObject("modules").getAsJsonObject("get_direction")
                .get("enabled").getAsBoolean());
    }

    @Test
    void theManagerListsHidesAndDeletesWaypoints() {
        createWaypoint("Home", "100");
        Screens.moduleSettings("waypoints");
        // The button can lie below the visible part of the settings page, so it is scrolled into
        // view before the click.
        Screens.scrollTo("Manage waypoints");
        Screens.click("Manage waypoints");
        assertInstanceOf(WaypointManagerScreen.class, Screens.current());
        // The entry lists the dimension and X / Y / Z, and Z is 0 because only X was typed.
        assertTrue(Screens.shows("minecraft:overworld  100 / 64 / 0"));

        Screens.click("Home");
        // Show / hide flips the selected entry's enabled flag and marks its label as Hidden.
        Screens.press("Show / hide");
        assertTrue(Screens.shows("[Hidden] Home"));
        assertFalse(WaypointStore.all().getFirst().enabled);

        // Delete acts on the Home entry that is still selected, which leaves the empty-list
        // message.
        Screens.press("Delete");
        assertTrue(Screens.shows("No waypoints yet"));
        assertTrue(WaypointStore.all().isEmpty());
    }
}
