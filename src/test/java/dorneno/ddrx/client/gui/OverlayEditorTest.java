/*
 * Puts the FPS panel at a fixed spot in a world and opens the HUD layout editor with Right Shift
 * before each test. The tests then drag, click and double-click the panel's drawn text. They run
 * in the order fixed by @Order, and the setup loop copes with Right Shift reopening a module page
 * instead of the editor. The teardown switches FPS off, puts it back at 0.02, 0.02 and leaves the
 * world.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;

import com.google.gson.JsonObject;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** Right Shift in game opens the HUD layout editor (and the editor's way into a module's settings page). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(Screens.WithoutAnimations.class)
class OverlayEditorTest {
    /**
     * GLFW key codes for Right Shift and Escape.
     */
    private static final int RIGHT_SHIFT = 344;
    private static final int ESCAPE = 256;
    /**
     * The FPS module's live config, fetched in setup and reset in teardown.
     */
    private ModuleConfig fps;

    @BeforeEach
    void fpsPanelInAWorld() {
        StandInGame.run("join");
        fps = OverlayModuleRegistry.byId("fps").config();
        fps.enabled = true;
        // Positions are fractions of the screen, so 0.02 places the panel near the top-left
        // corner.
        fps.x = 0.02f;
        fps.y = 0.02f;
        StandInGame.run("keypress " + RIGHT_SHIFT, "tick 1");
        // Within five seconds of the editor closing, Right Shift first reopens the last module page; Escape
        // steps back through the browser to the editor.
        for (int i = 0; i < 2 && !(Screens.current() instanceof OverlayEditorScreen); i++) {
            StandInGame.run("keypress " + ESCAPE);
        }
        assertInstanceOf(OverlayEditorScreen.class, Screens.current());
    }

    @AfterEach
    void fpsOff() {
        fps.enabled = false;
        fps.x = 0.02f;
        fps.y = 0.02f;
        StandInGame.run("leave");
    }

    private static DrawnText fpsPanel() {
        // The panel is found by its text, which starts with "FPS: " followed by a changing value.
        return Screens.find(drawn -> drawn.text().startsWith("FPS: "), "FPS panel");
    }

    @Test
    @Order(1)
    void draggingAPanelMovesItAndTheLayoutIsSaved() {
        assertTrue(Screens.shows("Drag to move · Drag a corner to resize · Double-click for settings"));
        final DrawnText panel = fpsPanel();

        // Grabbed 4 px right of and 3 px below where its text starts.
        StandInGame.run("drag " + (panel.x() + 4) + " " + (panel.y() + 3) + " 324 103");
        // Dropping at 324, 103 with the 4, 3 grab offset puts the text start at 320, 100, allowing
        // 1 px either way.
        final DrawnText moved = fpsPanel();
        assertEquals(320, moved.x(), 1);
        assertEquals(100, moved.y(), 1);
        final JsonObject saved = Screens.savedConfig().getAsJsonObject("modules").getAsJsonObject("fps");
        assertEquals(fps.x, saved.get("x").getAsFloat());
        // x 320 is half of the 640 px window, so the saved fraction must be above 0.45.
        assertTrue(saved.get("x").getAsFloat() > 0.45f, saved.toString());

        StandInGame.run("keypress " + ESCAPE);
        // Escape closes the editor and leaves no screen open.
        assertNull(Screens.current());
    }

    @Test
    @Order(2)
    void theXOnAHoveredPanelTurnsTheModuleOff() {
        final DrawnText panel = fpsPanel();
        // Hover the panel, then press its top-left corner, where the X sits.
        Screens.click(panel.x() + 6, panel.y() + 3);
        // A frame is drawn so the hover takes effect before the corner is clicked.
        Screens.frame();
        // The point 4 px up and left of the text start is the panel's corner.
        Screens.click(panel.x() - 4, panel.y() - 4);
        assertFalse(fps.enabled);
        // Turning a module off through the X writes the file at once.
        assertFalse(Screens.savedConfig().getAsJsonObject("modules").getAsJsonObject("fps").get("enabled").getAsBoolean());
        assertTrue(Screens.frame().stream().noneMatch(drawn -> drawn.text().startsWith("FPS: ")));
    }

    @Test
    @Order(3)
    void doubleClickingAPanelOpensItsSettingsWhichReopenWithinFiveSeconds() {
        final DrawnText panel = fpsPanel();
        // Two clicks in a row at the same point make the double click.
        Screens.click(panel.x() + 6, panel.y() + 3);
        Screens.click(panel.x() + 6, panel.y() + 3);
        final ModuleDetailScreen settings = assertInstanceOf(ModuleDetailScreen.class, Screens.current());
        assertEquals("FPS", settings.getTitle().getString());

        // Back to the editor, closed, and Right Shift again: the settings page is back.
        Screens.press("Done");
        assertInstanceOf(OverlayEditorScreen.class, Screens.current());
        // Escape closes the editor; Right Shift pressed within five seconds then opens the last
        // module page instead of the editor.
        StandInGame.run("keypress " + ESCAPE, "keypress " + RIGHT_SHIFT, "tick 1");
        assertInstanceOf(ModuleDetailScreen.class, Screens.current());
        assertTrue(Screens.shows("FPS"));
    }
}
