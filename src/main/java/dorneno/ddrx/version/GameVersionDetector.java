package dorneno.ddrx.version;

import dorneno.ddrx.platform.Platform;

/** The running game version, as the platform reports it. */
public final class GameVersionDetector {
    private GameVersionDetector() {}

    public static String current() {
        // Every call asks the platform again, and nothing is kept here.
        return Platform.minecraftVersion();
    }
}
