/*
 * Starts a separate game with the --cloudclient argument in an empty temporary folder. It checks
 * that the log names that brand mode and that the drawn frame shows the CloudClient wordmark and a
 * Friends button.
 */
package dorneno.ddrx.brand;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorneno.ddrx.StandInProcess;

class BrandingTest {
    @Test
    void theCloudClientArgumentSwitchesWordmarkAndAddsFriends(@TempDir final Path game) {
        final String out = StandInProcess.run(game, List.of(), List.of("--cloudclient"), "frame", "screen");
        assertTrue(out.contains("[DorneNo] Brand mode: CloudClient"), out);
        assertTrue(out.contains("text: CloudClient"), out);
        assertTrue(out.contains("widget IconButton \"Friends\""), out);
    }
}
