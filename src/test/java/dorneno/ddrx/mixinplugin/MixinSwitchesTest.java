/*
 * Starts the game in a separate process with a temporary game folder and reads its output to check
 * the mixin switch file config/dorneno/mixins.properties. A mixin named after disabled= is
 * skipped, with a line naming its target and the file. The title screen then falls back to vanilla
 * buttons. On a first start without the file, a template with an empty disabled= line is written.
 * Mixins for an absent mod, such as the one aimed at Sodium, are skipped, while the title screen
 * still gets DorneNo's pill buttons.
 */
package dorneno.ddrx.mixinplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorneno.ddrx.StandInProcess;

class MixinSwitchesTest {
    @Test
    void aMixinNamedInMixinsPropertiesIsSkippedAndItsFeatureIsGone(@TempDir final Path game) throws IOException {
        final Path switches = game.resolve("config/dorneno/mixins.properties");
        Files.createDirectories(switches.getParent());
        // The mixin is named by its simple class name, without the package, as the expected log
        // line shows.
        Files.writeString(switches, "disabled=TitleScreenCloudClientMixin\n");
        final String out = StandInProcess.run(game, List.of(), List.of(), "screen");
        assertTrue(out.contains("Mixin TitleScreenCloudClientMixin -> net.minecraft.client.gui.screens.TitleScreen disabled:"
                + " disabled in config/dorneno/mixins.properties"), out);
        // The vanilla title screen: plain buttons, no DorneNo toolbar.
        assertTrue(out.contains("widget Button \"Singleplayer\""), out);
        assertFalse(out.contains("\"Classic menu\""), out);
    }

    @Test
    void aFirstStartWritesTheTemplateAndSkipsOnlyMixinsForAbsentMods(@TempDir final Path game) throws IOException {
        final String out = StandInProcess.run(game, List.of(), List.of(), "screen");
        final String template = Files.readString(game.resolve("config/dorneno/mixins.properties"));
        // The newlines on both sides make this match a whole line, so a template that already
        // named mixins after 'disabled=' would fail.
        assertTrue(template.contains("\ndisabled=\n"), template);
        assertTrue(out.contains("Mixin HeldLightSodiumMixin -> net.caffeinemc.mods.sodium.client.world.LevelSlice disabled: needs sodium"), out);
        assertTrue(out.contains("widget PillButton \"Classic menu\""), out);
    }
}
