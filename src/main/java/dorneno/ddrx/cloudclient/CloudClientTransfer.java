/*
 * builds the path of a JSON file in a subdirectory of the game directory and reports whether it
 * exists as a regular file, treating any error during the check as absent.
 */
package dorneno.ddrx.cloudclient;

import java.nio.file.Files;
import java.nio.file.Path;

import dorneno.ddrx.platform.Platform;

public final class CloudClientTransfer {
    public static final String DIR_NAME = "wind";
    public static final String FILE_NAME = "dorneno-transpher.json";

    private CloudClientTransfer() {}

    public static Path directory() {
        return Platform.gameDir().resolve(DIR_NAME);
    }

    public static Path path() {
        return directory().resolve(FILE_NAME);
    }

    public static boolean exists() {
        try {
            return Files.isRegularFile(path());
        } catch (final Throwable ignored) {
            return false;
        }
    }
}
