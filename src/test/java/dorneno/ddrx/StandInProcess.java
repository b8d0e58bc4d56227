package dorneno.ddrx;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A second stand-in game with the mod in a JVM of its own, started the way the README starts it, for what the
 * shared in-process game cannot show: a start with other files, flags or arguments, and a shutdown.
 */
public final class StandInProcess {
    private static final long TIMEOUT_MS = 60_000;

    private final Process process;
    private final Writer in;
    /**
     * A StringBuffer, because the reader thread appends while the test thread reads.
     */
    private final StringBuffer out = new StringBuffer();
    private final Thread reader;

    private StandInProcess(final Process process) {
        this.process = process;
        this.in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        reader = new Thread(() -> {
            try (InputStream stream = process.getInputStream()) {
                final byte[] buffer = new byte[8192];
                // read() returns -1 at end of stream, which ends the loop.
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                }
            } catch (final IOException ignored) {
                // the process ended
            }
        }, "stand-in process output");
        // Daemon, so a game that never ends does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the game with {@code gameDir} as its game folder, extra JVM options and program arguments. */
    public static StandInProcess start(final Path gameDir, final List<String> jvmOptions, final String... args) {
        final List<String> command = new ArrayList<>();
        // The child runs on the same Java as the tests.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        // The same Mixin agent as this JVM's (Surefire's argLine).
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("-javaagent:"))
                .forEach(command::add);
        // The JVM flags and game folder come first, then the caller's options, then the class path
        // and main class, and the program arguments last.
        command.add("--enable-native-access=ALL-UNNAMED");
        command.add("-Ddorneno.gameDir=" + gameDir.toAbsolutePath());
        command.addAll(jvmOptions);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("net.minecraft.client.main.Main");
        command.addAll(List.of(args));
        try {
            // Errors are merged into the output, so await() sees the log as well as command
            // replies.
            return new StandInProcess(new ProcessBuilder(command).redirectErrorStream(true).start());
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sends start commands (see the README) without waiting for them. */
    public StandInProcess send(final String... lines) {
        try {
            for (final String line : lines) {
                in.write(line + "\n");
            }
            in.flush();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Waits until the output (log and command replies so far) contains {@code text}, and returns it. */
    public String await(final String text) {
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!out.toString().contains(text)) {
            // After exit the reader may still hold the last bytes, so it is joined before the
            // final check. Otherwise text printed just before the end could be missed.
            if (!process.isAlive()) {
                join(reader);
                if (!out.toString().contains(text)) {
                    fail("game ended without \"" + text + "\":\n" + out);
                }
                break;
            }
            if (System.currentTimeMillis() > end) {
                // The game is killed before failing, so no stray process outlives the test.
                process.destroyForcibly();
                fail("no \"" + text + "\" in time:\n" + out);
            }
            try {
                Thread.sleep(20);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return out.toString();
    }

    private static void join(final Thread thread) {
        try {
            thread.join(TIMEOUT_MS);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Sends the lines, ends the input (the game quits) and returns everything the game printed. */
    public String finish(final String... lines) {
        send(lines);
        try {
            // Closing the input is the end of commands that makes the game quit.
            in.close();
            if (!process.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                fail("game did not quit:\n" + out);
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        // Waits for the reader so the returned output is complete.
        join(reader);
        return out.toString();
    }

    /** Starts the game, runs the lines, quits and returns everything it printed. */
    public static String run(final Path gameDir, final List<String> jvmOptions, final List<String> args, final String... lines) {
        return start(gameDir, jvmOptions, args.toArray(String[]::new)).finish(lines);
    }
}
