package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.compat.CompatStatus;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.config.UiTheme;

/** DorneNo settings (from the mod list's Config), credits, light-theme text, log copy. */
@ExtendWith(Screens.WithoutAnimations.class)
class DorneNoSettingsTest {
    /** Switches sit at the right of the 300 px settings column centred in a 640 px window. */
    private static final int SWITCH_X = 450;

    @BeforeEach
    void settingsFromTheModList() {
        StandInGame.run("leave");
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
        StandInGame.run("config");
        // Asserting here makes a failed open show up before any click is made.
        assertInstanceOf(DorneNoSettingsScreen.class, Screens.current());
    }

    @AfterEach
    void defaults() {
        final DorneNoConfig config = ConfigManager.get();
        config.uiTheme = UiTheme.CLEAR;
        config.titleBackgroundBlur = true;
        // Saving writes the restored values to the file that savedConfig reads back.
        ConfigManager.save();
    }

    @Test
    void theLightThemeDrawsDarkLabelsAndTheSwitchesAreSavedOnBack() {
        final DrawnText darkLabel = Screens.text("Snap guides");
        // In the Clear theme this label is drawn with a shadow.
        assertTrue(darkLabel.shadow());

        // The theme button is labelled with the current theme, and a click steps it to the next
        // one, here Clear to Light.
        Screens.click("Clear");
        assertEquals(UiTheme.LIGHT, ConfigManager.get().uiTheme);
        // The label is looked up again in a fresh frame drawn in the light theme.
        final DrawnText label = Screens.text("Snap guides");
        // Dark ink without a shadow on the light glass; the opaque button keeps its white label.
        assertTrue(luminance(label.color()) < 100, Integer.toHexString(label.color()));
        assertFalse(label.shadow());
        assertEquals(0xFFFFFFFF, Screens.text("Back").color());

        // Two more steps reach the custom theme, which adds its colour row.
        Screens.click("Light");
        // Light steps to Dark, and Dark steps to the custom theme.
        Screens.click("Dark");
        assertTrue(Screens.shows("Theme color"));

        assertTrue(ConfigManager.get().titleBackgroundBlur);
        // The switch sits on the label's row; y + 4 aims at the middle of the text line.
        Screens.click(SWITCH_X, Screens.text("Blur title screen background").y() + 4);
        assertFalse(ConfigManager.get().titleBackgroundBlur);

        Screens.press("Back");
        assertInstanceOf(TitleScreen.class, Screens.current());
        // After Back, the saved file holds both changes.
        assertEquals("CUSTOM", Screens.savedConfig().get("uiTheme").getAsString());
        assertFalse(Screens.savedConfig().get("titleBackgroundBlur").getAsBoolean());
    }

    @Test
    void creditsOpenFromTheAboutCardAndGoBack() {
        Screens.scrollTo("Copy logs");
        Screens.click("Credits & Licenses");
        assertInstanceOf(CreditsLicensesScreen.class, Screens.current());
        assertTrue(Screens.shows("The interface uses the font Inter by Rasmus Andersson,"));
        // "Inter" starts at the 29th character of the line.
        final DrawnText line = Screens.text("The interface uses the font Inter by Rasmus Andersson,");
        // The click assumes 6 px per character: 28 characters in plus 3 px lands inside the "I" of
        // "Inter", which opens the link prompt.
        Screens.click(line.x() + 28 * 6 + 3, line.y() + 4);
        assertTrue(Screens.shows("https://rsms.me/inter/"));
        // Cancel closes the prompt and returns to the credits screen, not the settings screen.
        Screens.press("Cancel");
        assertInstanceOf(CreditsLicensesScreen.class, Screens.current());
        Screens.press("Back");
        assertInstanceOf(DorneNoSettingsScreen.class, Screens.current());
    }

    @Test
    void copyLogsPutsTheDiagnosticsOnTheClipboard() {
        Screens.scrollTo("Copy logs");
        Screens.click("Copy logs");
        assertTrue(Screens.shows("Copied!"));
        final String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
        final String notice = CompatStatus.buildNoticeText();
        // The expected header uses "OK" when there is no compatibility notice, and otherwise the
        // notice text itself.
        assertTrue(clipboard.startsWith("DorneNo diagnostics\nStatus: " + (notice == null ? "OK" : notice) + "\n---\n"),
                clipboard);
    }

    /**
     * A weighted sum of red, green and blue with the Rec. 709 coefficients scaled by 10000, giving
     * 0 to 255. For white, 255 * 10000 / 10000 = 255; the light-theme test wants a value under
     * 100.
     */
    private static int luminance(final int argb) {
        return (((argb >> 16) & 0xFF) * 2126 + ((argb >> 8) & 0xFF) * 7152 + (argb & 0xFF) * 722) / 10000;
    }
}
