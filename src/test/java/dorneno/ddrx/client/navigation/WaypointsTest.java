/*
 * Checks the per-world waypoint store and the death waypoint. Each singleplayer world keeps its
 * waypoints in its own JSON file, and switching worlds swaps the loaded set. A file that cannot be
 * parsed makes the store unavailable and is left as it is. Dying adds a "Last death" waypoint plus
 * a chat line whose click runs the waypoint command; the waypoint is removed once the player comes
 * back near it. boot only starts the game, each test joins its own world, and leave closes it.
 */
package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.gui.WaypointEditorScreen;
import dorneno.ddrx.platform.Platform;

/** Waypoints stored per world, the death waypoint and its chat link. */
class WaypointsTest {
    private Minecraft mc;

    @BeforeEach
    void boot() {
        StandInGame.run();
        mc = Minecraft.getInstance();
    }

    @AfterEach
    void leave() {
        StandInGame.run("leave");
    }

    /**
     * Waypoints get fixed ids so that tests can later remove them with WaypointStore.remove.
     */
    private static Waypoint waypoint(final String id, final String name, final double x, final double z) {
        final Waypoint waypoint = new Waypoint();
        waypoint.id = id;
        waypoint.name = name;
        waypoint.x = x;
        waypoint.y = 64;
        waypoint.z = z;
        return waypoint;
    }

    private static List<String> names() {
        return WaypointStore.all().stream().map(w -> w.name).toList();
    }

    /** The store's file for a singleplayer world of the start's `join WORLD`. */
    private static Path fileOfWorld(final String world) throws NoSuchAlgorithmException {
        // Rebuilds the store's file name, the SHA-256 hex of "world:" plus the absolute normalized
        // save path, so the tests can read that file directly; it must track the store's own
        // naming.
        final String scope = "world:" + Platform.gameDir().resolve("saves").resolve(world).toAbsolutePath().normalize();
        final String hash = HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-256").digest(scope.getBytes(StandardCharsets.UTF_8)));
        return Platform.configDir().resolve("dorneno/waypoints").resolve(hash + ".json");
    }

    @Test
    void eachWorldKeepsItsOwnWaypointFile() throws Exception {
        StandInGame.run("join alpha", "tick 1");
        assertTrue(WaypointStore.available(), WaypointStore.status());
        assertTrue(WaypointStore.put(waypoint("test-home", "Home", 10, -5)));
        // The file is read straight after put, so put has to have written it to disk already.
        final String saved = Files.readString(fileOfWorld("alpha"));
        assertTrue(saved.contains("\"name\": \"Home\"") && saved.contains("\"x\": 10.0"), saved);

        // Joining another world swaps the loaded set: alpha's "Home" must not be visible in beta.
        StandInGame.run("join beta", "tick 1");
        assertFalse(names().contains("Home"));
        assertTrue(WaypointStore.put(waypoint("test-mine", "Mine", 3, 3)));

        StandInGame.run("join alpha", "tick 1");
        assertTrue(names().contains("Home"));
        assertFalse(names().contains("Mine"));
        WaypointStore.remove("test-home");
        // remove also rewrites the file, so the name is gone from disk as well as from memory.
        assertFalse(Files.readString(fileOfWorld("alpha")).contains("Home"));
    }

    @Test
    void anUnreadableFileIsNeitherUsedNorOverwritten() throws Exception {
        final Path file = fileOfWorld("broken");
        Files.createDirectories(file.getParent());
        // Unparseable content is written before joining, so the store meets it on load.
        Files.writeString(file, "{not json");
        StandInGame.run("join broken", "tick 1");
        assertFalse(WaypointStore.available());
        assertEquals("Waypoints could not be loaded; file preserved.", WaypointStore.status());
        // While the store is unavailable, put is refused and the file keeps its original content
        // byte for byte.
        assertFalse(WaypointStore.put(waypoint("test-x", "X", 1, 1)));
        assertEquals("{not json", Files.readString(file));
    }

    @Test
    void deathLeavesALastDeathWaypointWhoseChatLinkOpensTheEditor() throws IOException {
        StandInGame.run("join alpha", "tick 1");
        mc.player.setPos(40.5, 64, 7.5);
        // Zero health followed by one tick is enough for the death handling to add its waypoint.
        mc.player.setHealth(0);
        StandInGame.run("tick 1");
        assertEquals(List.of("Last death"), WaypointStore.all().stream().filter(w -> w.death).map(w -> w.name).toList());

        final Component line = mc.gui.hud.getChat().getMessages().getLast();
        // The coordinates are shown whole: 40.5, 64, 7.5 appear as 40 / 64 / 7.
        assertEquals("Death: 40 / 64 / 7  [Create Waypoint]", line.getString());
        final ClickEvent click = line.getSiblings().getLast().getStyle().getClickEvent();
        // The link must be a RunCommand click whose command carries those whole coordinates and
        // the overworld id.
        final String command = assertInstanceOf(ClickEvent.RunCommand.class, click).command();
        assertEquals("/dorneno-waypoint 40 64 7 minecraft:overworld", command);
        StandInGame.run("command " + command, "tick 1");
        assertInstanceOf(WaypointEditorScreen.class, mc.gui.screen());
        final String editor = StandInGame.run("frame");
        assertTrue(editor.contains("text: Last death") && editor.contains("text: 40"), editor);
        // The editor is closed before the respawn steps, so later ticks run with no screen open.
        mc.gui.setScreen(null);

        // Respawned far away the waypoint stays; walking back within 15 blocks removes it.
        mc.player.setHealth(20);
        mc.player.setPos(0.5, 64, 0.5);
        StandInGame.run("tick 1");
        assertTrue(WaypointStore.all().stream().anyMatch(w -> w.death));
        // The respawn point (0.5, 0.5) is about 40 blocks from the death spot; 30.5, 7.5 is about
        // 10 away, inside the 15-block range.
        mc.player.setPos(30.5, 64, 7.5);
        StandInGame.run("tick 1");
        assertFalse(WaypointStore.all().stream().anyMatch(w -> w.death));
    }
}
