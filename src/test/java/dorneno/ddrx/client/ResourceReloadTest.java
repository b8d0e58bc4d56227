/*
 * Checks that reloading resources switches a feature back on after the SafeRuntime firewall turned
 * it off. German is chosen, and a failure reported for the language mixin makes the settings frame
 * fall back to the English title. After the reload, the feature must no longer be disabled and the
 * German title must return. After each test, automatic language is restored, every SafeRuntime
 * switch is reset and the title screen is shown, so a disabled feature does not carry into later
 * tests.
 */
package dorneno.ddrx.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.fml.loading.StandInModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.DorneNoLanguage;
import dorneno.ddrx.client.config.LanguageSwitcher;
import dorneno.ddrx.client.safety.SafeRuntime;

class ResourceReloadTest {
    private static final String FEATURE = "mixin:ClientLanguageUiMixin";

    @AfterEach
    void backToAuto() {
        LanguageSwitcher.apply(Minecraft.getInstance(), DorneNoLanguage.AUTO, null);
        SafeRuntime.resetAll();
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
    }

    @Test
    void aResourceReloadSwitchesTrippedFeaturesBackOn() {
        StandInGame.run("join", "leave");
        LanguageSwitcher.apply(Minecraft.getInstance(), DorneNoLanguage.GERMAN, null);
        // The firewall switches DorneNo's own translations off: its texts follow Minecraft (English).
        SafeRuntime.report(FEATURE, new NoClassDefFoundError("test"));
        assertTrue(StandInGame.run("config", "frame").contains("text: DorneNo Settings"));

        StandInModLoader.reloadResources();
        assertFalse(SafeRuntime.isDisabled(FEATURE));
        assertTrue(StandInGame.run("config", "frame").contains("text: DorneNo-Einstellungen"));
    }
}
