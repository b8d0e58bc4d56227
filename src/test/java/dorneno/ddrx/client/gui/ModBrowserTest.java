/*
 * Opens the module browser with the title screen's Mods button before each test, then searches it
 * by clicking the search field and typing. One test finds the zoom tile, switches the module on,
 * opens its settings through the tile's gear, and backs out with Escape to check the saved file.
 * The other test checks the empty-result message. The teardown switches zoom off again.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** The module browser from the title screen's toolbar. */
@ExtendWith(Screens.WithoutAnimations.class)
class ModBrowserTest {
    /**
     * GLFW's key code for Escape.
     */
    private static final int ESCAPE = 256;

    @BeforeEach
    void browserFromTheTitleScreen() {
        StandInGame.run("leave");
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
        Screens.press("Mods");
        assertInstanceOf(ModBrowserScreen.class, Screens.current());
    }

    @AfterEach
    void zoomOff() {
        OverlayModuleRegistry.byId("zoom").config().enabled = false;
    }

    /** Clicks the search field and types. */
    private static void search(final String query) {
        // The search field sits at this point in the 640 x 360 window.
        Screens.click(320, 46);
        StandInGame.run("type " + query);
    }

    private static List<String> tileNames() {
        // Only text drawn between y 88, where the tiles start, and the window's bottom edge counts
        // as a tile name.
        return Screens.frame().stream().filter(drawn -> drawn.y() > 88 && drawn.y() < 360)
                .map(DrawnText::text).toList();
    }

    @Test
    void searchFindsATileThatSwitchesTheModuleAndItsGearOpensTheSettings() {
        search("zoom");
        assertEquals(List.of("Zoom"), tileNames());

        Screens.click("Zoom");
        assertTrue(OverlayModuleRegistry.byId("zoom").config().enabled);

        // The gear sits in the tile's top-right corner; tiles are 78 x 58, the name centred 25 px down.
        final DrawnText name = Screens.text("Zoom");
        // The name is centred in its tile, so half its width brings x to the tile's centre, and
        // half the 78 px tile width, 39, brings it to the right edge. The click then lands 8 px in
        // from the right and 8 px below the tile's top.
        final int right = name.x() + Minecraft.getInstance().font.width("Zoom") / 2 + 39;
        Screens.click(right - 8, name.y() - 25 + 8);
        assertInstanceOf(ModuleDetailScreen.class, Screens.current());
        assertTrue(Screens.shows("Zoom FOV: 30°"));

        // Back to the browser, then out: leaving the browser saves.
        StandInGame.run("keypress " + ESCAPE);
        assertInstanceOf(ModBrowserScreen.class, Screens.current());
        // Escape from the browser returns to the title screen and saves, so the file then holds
        // zoom as enabled.
        StandInGame.run("keypress " + ESCAPE);
        assertInstanceOf(TitleScreen.class, Screens.current());
        assertTrue(Screens.savedConfig().getAsJsonObject("modules").getAsJsonObject("zoom").get("enabled").getAsBoolean());
    }

    @Test
    void aSearchWithoutMatchesSaysSo() {
        search("qqq");
        assertTrue(Screens.shows("No mods found"));
        assertFalse(Screens.shows("Zoom"));
    }
}
