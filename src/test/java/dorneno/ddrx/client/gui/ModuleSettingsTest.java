/*
 * Exercises a module's settings page, reached through the browser search in
 * Screens.moduleSettings, and the prompts its rows open. Each test changes one module's config
 * through clicks, key presses or a drag. It asserts the live ModuleConfig, and also the saved file
 * where the page was left with Done. A finally block then puts the changed fields back so that
 * later tests start from the same values. Animations are off for the whole class.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.UiTheme;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** Module settings page, and the prompts its rows open: key capture, shortcut editor, crosshair drawing. */
@ExtendWith(Screens.WithoutAnimations.class)
class ModuleSettingsTest {
    /** Right edge of the settings rows (toggles sit there, 30 px wide) in a 640 x 360 window. */
    private static final int FIELD_RIGHT = 366;

    /**
     * Reads one module's object from the modules section of the saved settings file.
     */
    private static JsonObject saved(final String module) {
        return Screens.savedConfig().getAsJsonObject("modules").getAsJsonObject(module);
    }

    @Test
    void themeAndShadowRowsChangeThePanelAndAreSavedOnDone() {
        final ModuleConfig fps = OverlayModuleRegistry.byId("fps").config();
        Screens.moduleSettings("fps");
        try {
            // The page draws a live FPS panel as a preview while the settings are open.
            assertTrue(Screens.frame().stream().anyMatch(drawn -> drawn.text().startsWith("FPS: ")), "live preview");
            // The theme button steps from Clear to Light and updates the config at once, before
            // any save.
            Screens.click("Clear");
            assertEquals(UiTheme.LIGHT, fps.frostedTheme);
            assertTrue(Screens.shows("Light"));

            assertTrue(Screens.shows("Shadow depth"));
            final DrawnText shadow = Screens.text("Text shadow");
            // Fifteen px left of the row's right edge is the middle of the 30 px toggle; y + 3
            // stays on the label's line.
            Screens.click(FIELD_RIGHT - 15, shadow.y() + 3);
            assertFalse(fps.textShadow);
            // Once the shadow is off, the shadow depth row is no longer drawn.
            assertFalse(Screens.shows("Shadow depth"));

            Screens.press("Done");
            // After Done, the saved file carries both changes.
            assertEquals("LIGHT", saved("fps").get("frostedTheme").getAsString());
            assertFalse(saved("fps").get("textShadow").getAsBoolean());
        } finally {
            // Resets the theme, its chosen flag and the shadow, whichever of them the clicks
            // changed.
            fps.frostedTheme = UiTheme.CLEAR;
            fps.frostedThemeChosen = false;
            fps.textShadow = true;
        }
    }

    @Test
    void theKeyRowCapturesTheNextKeyOrMouseButton() {
        final ModuleConfig zoom = OverlayModuleRegistry.byId("zoom").config();
        Screens.moduleSettings("zoom");
        try {
            // The key row shows the current bind in brackets, C at the start.
            Screens.click("[C]");
            assertInstanceOf(KeyCaptureScreen.class, Screens.current());
            assertTrue(Screens.shows("Press a key or mouse button"));
            StandInGame.run("keypress " + GLFW.GLFW_KEY_Z);
            assertInstanceOf(ModuleDetailScreen.class, Screens.current());
            assertTrue(Screens.shows("[Z]"));
            // extraInt falls back to -1 when bindKey is absent, so this checks that the Z code was
            // stored.
            assertEquals(GLFW.GLFW_KEY_Z, zoom.extraInt("bindKey", -1));

            // A mouse button anywhere but on Cancel is stored as -100 - button.
            Screens.click("[Z]");
            // The trailing 1 presses mouse button 1, the right button, so the bind becomes -100 -
            // 1 = -101 and bindMouse is set.
            StandInGame.run("click 100 100 1");
            assertTrue(Screens.shows("[RMB]"));
            assertEquals(-101, zoom.extraInt("bindKey", -1));
            assertTrue(zoom.extraBoolean("bindMouse", false));

            // Escape leaves the bind as it was.
            Screens.click("[RMB]");
            StandInGame.run("keypress " + GLFW.GLFW_KEY_ESCAPE);
            assertTrue(Screens.shows("[RMB]"));
        } finally {
            // Puts back the C key that the test starts from, clearing the mouse flag too.
            zoom.setExtra("bindKey", GLFW.GLFW_KEY_C);
            zoom.setExtra("bindMouse", false);
        }
    }

    @Test
    void addShortcutBuildsAnEntryFromTheCapturedKeyAndChosenAction() {
        final ModuleConfig shortcuts = OverlayModuleRegistry.byId("shortcuts").config();
        Screens.moduleSettings("shortcuts");
        try {
            Screens.click("Add shortcut");
            assertInstanceOf(ShortcutEditorScreen.class, Screens.current());
            Screens.click("[ Press to bind ]");
            assertTrue(Screens.shows("Press a key or mouse button…"));
            StandInGame.run("keypress " + GLFW.GLFW_KEY_G);
            assertTrue(Screens.shows("[ G ]"));
            // Clicking the action button steps it from Sneak to Sprint.
            Screens.click("Sneak");
            assertTrue(Screens.shows("Sprint"));
            // Clicking the mode button switches Toggle to Hold, which is the mode stored in the
            // entry.
            Screens.click("Mode: Toggle");
            Screens.click("Save");

            assertInstanceOf(ModuleDetailScreen.class, Screens.current());
            assertTrue(Screens.shows("[G] Sprint"));
            assertTrue(Screens.shows("Hold"));
            // Entries are kept as a JSON array string in the module's extra values, defaulting to
            // "[]".
            final JsonArray entries = JsonParser.parseString(shortcuts.extraString("entries", "[]")).getAsJsonArray();
            assertEquals(1, entries.size());
            final JsonObject entry = entries.get(0).getAsJsonObject();
            assertEquals(GLFW.GLFW_KEY_G, entry.get("key").getAsInt());
            assertFalse(entry.get("mouse").getAsBoolean());
            assertEquals("SPRINT", entry.get("action").getAsString());
            assertEquals("HOLD", entry.get("mode").getAsString());

            // Removing the only entry leaves the string as "[]".
            Screens.click("Remove Sprint");
            assertEquals("[]", shortcuts.extraString("entries", "[]"));
            assertFalse(Screens.shows("Remove Sprint"));
        } finally {
            shortcuts.setExtra("entries", "[]");
        }
    }

    @Test
    void drawingOnTheCrosshairBoardSavesACustomCrosshair() {
        final ModuleConfig crosshair = OverlayModuleRegistry.byId("crosshair").config();
        // Gson's deepCopy keeps the snapshot apart from the live object that the editor changes.
        final JsonObject before = crosshair.extra.deepCopy();
        Screens.moduleSettings("crosshair");
        try {
            Screens.click("Draw Crosshair");
            assertInstanceOf(CrosshairEditorScreen.class, Screens.current());
            // The 17 x 17 board: 14 px cells from x 201, y 64; the stroke runs along the middle row.
            StandInGame.run("drag 204 183 436 183");
            // The drag above runs from column (204 - 201) / 14 = 0 to (436 - 201) / 14 = 16, on
            // row 8, which spans y 64 + 8 * 14 = 176 to 190 around 183. Done then saves the
            // drawing.
            Screens.press("Done");

            assertInstanceOf(ModuleDetailScreen.class, Screens.current());
            final JsonObject extra = saved("crosshair").getAsJsonObject("extra");
            assertEquals("CUSTOM", extra.get("preset").getAsString());
            assertEquals(17, extra.get("grid").getAsInt());
            final String pixels = extra.get("pixels17").getAsString();
            // The pixels string runs row by row, 17 characters per row, so row 8 is characters 136
            // to 152.
            assertEquals("1".repeat(17), pixels.substring(8 * 17, 9 * 17));
            // Exactly 17 set cells in total means nothing outside the middle row was drawn.
            assertEquals(17, pixels.chars().filter(c -> c == '1').count());
        } finally {
            // Restores the whole extra object, including preset, grid and pixels.
            crosshair.extra = before;
        }
    }
}
