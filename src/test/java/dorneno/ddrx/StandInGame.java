package dorneno.ddrx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.main.Main;

import standin.launcher.StandInLauncher;

/**
 * The stand-in game with the mod, booted once per test JVM through the start, with the mod's
 * launcher URLs pointed at a stand-in launcher on loopback before any of its IPC classes load.
 */
public final class StandInGame {
    public static final StandInLauncher LAUNCHER;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final Main GAME;

    static {
        try {
            LAUNCHER = new StandInLauncher("Player").start();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        LAUNCHER.useForMod();
        GAME = Main.boot(new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    private StandInGame() {}

    /** Runs start commands (see the README) and returns what they printed. */
    public static synchronized String run(final String... lines) {
        OUT.reset();
        for (final String line : lines) {
            GAME.handle(line);
        }
        return OUT.toString(StandardCharsets.UTF_8);
    }
}
