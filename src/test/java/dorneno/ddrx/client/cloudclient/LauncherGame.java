package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.TitleScreen;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.toast.ClickableToast;
import dorneno.ddrx.client.toast.ToastClickDispatcher;

import standin.launcher.StandInLauncher;

/** The game and the stand-in launcher seen from the launcher tests: the poll gate, waiting, and clicking what was drawn. */
final class LauncherGame {
    static final StandInLauncher LAUNCHER = StandInGame.LAUNCHER;

    private LauncherGame() {}

    /** Writes the transfer file and re-reads it, as at client setup; this turns the launcher polls on. */
    static void bridgeOn(final String transferJson) {
        try {
            final Path file = CloudClientBridge.transferPath();
            Files.createDirectories(file.getParent());
            Files.writeString(file, transferJson);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        CloudClientBridge.bootstrap();
    }

    /** After a test: polls off, no toasts left for the next test's frames, out of the world. */
    static void cleanUp() {
        bridgeOff();
        dropToasts();
        StandInGame.run("leave");
    }

    /** Drops every toast; a dropped toast would keep taking clicks on its area: it lets go of them only when it hides. */
    private static void dropToasts() {
        Minecraft.getInstance().gui.toastManager().getToasts().forEach(toast -> {
            if (toast instanceof ClickableToast clickable) {
                ToastClickDispatcher.unregister(clickable);
            }
        });
        Minecraft.getInstance().gui.toastManager().clear();
    }

    /** Removes the transfer file (it would make the next run's game boot as CloudClient) and turns the polls off. */
    static void bridgeOff() {
        try {
            Files.deleteIfExists(CloudClientBridge.transferPath());
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        CloudClientBridge.bootstrap();
    }

    /** Leaves the world if in one and shows the title screen. */
    static void titleScreen() {
        StandInGame.run("leave");
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
    }

    /** Runs game ticks (each with its frame) until the condition holds, giving the launcher's answers time to come back. */
    static void tickUntil(final String what, final BooleanSupplier done) {
        final long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            StandInGame.run("tick 1");
            try {
                Thread.sleep(5);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                fail(e);
            }
        }
    }

    /** Runs the action and returns the body of the first POST to that path the launcher receives after it. */
    static JsonObject posted(final String path, final Runnable action) {
        final int before = LAUNCHER.requests(path).size();
        action.run();
        tickUntil("POST " + path, () -> LAUNCHER.requests(path).size() > before);
        return LAUNCHER.requests(path).get(before).json();
    }

    /** Lets two notification polls pass, so what earlier tests left queued at the launcher is shown, then drops every toast. */
    static void drainNotificationsAndToasts() {
        final int polls = LAUNCHER.requests("/notifications").size();
        tickUntil("two notification polls", () -> LAUNCHER.requests("/notifications").size() >= polls + 2);
        StandInGame.run("tick 1");
        dropToasts();
    }

    static <T extends Toast> boolean hasToast(final Class<T> type) {
        return Minecraft.getInstance().gui.toastManager().getToasts().stream().anyMatch(type::isInstance);
    }

    /** The latest text draw of the last frame matching the condition, or null. */
    static DrawnText drawn(final Predicate<DrawnText> where) {
        return Minecraft.getInstance().gameRenderer.lastGui().drawnTextAt().stream().filter(where).reduce((a, b) -> b)
                .orElse(null);
    }

    /**
     * Waits until the open screen draws that text in its upper part (y below 320) where the condition holds,
     * scrolling the list under x, y down meanwhile; returns where it was drawn. Rows fade in once drawn, so the list
     * is given that half second before a text it lacks is scrolled to. Every 20th try goes back to the top and
     * lets the list settle there, for a row that a later reload brought after the list was scrolled past it.
     */
    static DrawnText scrollTo(final String text, final Predicate<DrawnText> where, final int x, final int y) {
        final DrawnText[] found = {null};
        final int[] tries = {0};
        StandInGame.run("wait 600");
        tickUntil("\"" + text + "\" in view", () -> {
            StandInGame.run("frame");
            found[0] = drawn(t -> t.text().equals(text) && t.y() < 320 && where.test(t));
            if (found[0] == null) {
                if (++tries[0] % 20 == 0) {
                    StandInGame.run("scroll " + x + " " + y + " 100", "wait 600");
                } else {
                    StandInGame.run("scroll " + x + " " + y + " -3");
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Clicks the label drawn with that text within 30 pixels below (or level with) the text {@code rowText}, once a
     * reload of the list has brought the state that shows it.
     */
    static void clickLabelInRow(final String label, final String rowText) {
        final DrawnText[] button = {null};
        tickUntil("\"" + label + "\" next to \"" + rowText + "\"", () -> {
            StandInGame.run("frame");
            final DrawnText row = drawn(text -> text.text().equals(rowText));
            button[0] = row == null ? null
                    : drawn(text -> text.text().equals(label) && text.y() >= row.y() && text.y() <= row.y() + 30);
            return button[0] != null;
        });
        StandInGame.run("click " + (button[0].x() + 3) + " " + (button[0].y() + 3));
    }

    /** Clicks a button of the first toast (the one in the top slot), in the toast's own coordinates. */
    static void clickTopToast(final Toast toast, final int x, final int y) {
        StandInGame.run("frame", "click " + (640 - toast.width() + x) + " " + y);
    }
}
