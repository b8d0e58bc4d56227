package dorneno.ddrx.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorneno.ddrx.StandInProcess;

class WindowModeRestoreTest {
    /**
     * Captures the Back button's x and y from a screen dump; each "screen" command adds one match.
     */
    private static final Pattern BACK = Pattern.compile("widget PillButton \"Back\" (\\d+) (\\d+)");

    @Test
    void theSavedBorderlessModeIsAppliedOnTheTitleScreenAfterThreeSeconds(@TempDir final Path game) throws IOException {
        final Path config = game.resolve("config/dorneno/dorneno.json");
        Files.createDirectories(config.getParent());
        // Only the saved borderless mode matters here; the game reads this file at start.
        Files.writeString(config, "{\"uiDesignRevision\": 4, \"savedFullscreenMode\": \"BORDERLESS\"}");
        // The settings screen's Back button sits centred near the bottom of the window: 640x360 GUI pixels at first.
        final String out = StandInProcess.run(game, List.of(), List.of(),
                "tick 50", "config", "screen", "click 320 340", "tick 30", "config", "screen");
        final Matcher back = BACK.matcher(out);
        assertTrue(back.find(), out);
        // The first dump comes after 50 ticks, 2.5 seconds at 20 ticks a second, so the window
        // must still have its first size.
        assertTrue(back.group().endsWith(" 220 330"), "still windowed after 50 ticks: " + back.group());
        // The second dump comes after 30 more ticks, 80 in all, or 4 seconds, past the
        // three-second restore.
        assertTrue(back.find(), out);
        // Borderless covers the monitor (the stand-in's GLFW monitor is larger than the window).
        assertTrue(Integer.parseInt(back.group(1)) > 220 && Integer.parseInt(back.group(2)) > 330, back.group());
    }
}
