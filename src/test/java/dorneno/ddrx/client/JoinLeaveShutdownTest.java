package dorneno.ddrx.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.StandInProcess;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.platform.Platform;

class JoinLeaveShutdownTest {
    /** The stand-in world is a connection without a server entry. */
    private static final String CHAT_FILE = "config/dorneno/chat/server_localhost.json";

    @Test
    void leavingSavesTheChatHistoryAndTellsTheLauncherAndJoiningLoadsIt() throws IOException, InterruptedException {
        final Path file = Platform.gameDir().resolve(CHAT_FILE);
        // Leave before deleting, so any save a leave writes lands first and the test starts with
        // no history file.
        StandInGame.run("leave");
        Files.deleteIfExists(file);
        final ModuleConfig chat = OverlayModuleRegistry.byId("custom_chat").config();
        // The module setting lives in the shared game, so the finally block switches it back off
        // for later tests.
        chat.enabled = true;
        try {
            StandInGame.run("join");
            Minecraft.getInstance().gui.hud.getChat().addClientSystemMessage(Component.literal("see you next time"));
            // The custom chat takes the game's chat lines in when it draws.
            StandInGame.run("frame");
            // Counted only once settled, so the leave below must add exactly one post and no
            // earlier post still in flight is mistaken for it.
            final int presencePosts = settledPresencePosts();
            StandInGame.run("leave");
            assertTrue(Files.readString(file).contains("see you next time"));
            awaitPresencePosts(presencePosts + 1);
            assertEquals("menu", StandInGame.LAUNCHER.lastPresence().get("state").getAsString());

            // Rewriting the file on disk proves that the next join loads the history from the file
            // and does not keep it in memory.
            Files.writeString(file, Files.readString(file).replace("see you next time", "welcome back"));
            StandInGame.run("join");
            // The open chat shows the history; its rows slide in over a few frames.
            Minecraft.getInstance().gui.setScreen(new ChatScreen(""));
            String out = "";
            for (int frame = 0; frame < 500 && !out.contains("welcome back"); frame++) {
                out = StandInGame.run("frame");
            }
            assertTrue(out.contains("welcome back"), out);
        } finally {
            Minecraft.getInstance().gui.setScreen(null);
            chat.enabled = false;
        }
    }

    /** The number of presence posts once none is on its way (they are sent in the background). */
    private static int settledPresencePosts() throws InterruptedException {
        // Starting at -1 forces at least one round; the loop stops when two reads 50 ms apart
        // agree, or after 40 rounds.
        int count = -1;
        for (int i = 0; i < 40 && count != StandInGame.LAUNCHER.requests("/presence").size(); i++) {
            count = StandInGame.LAUNCHER.requests("/presence").size();
            Thread.sleep(50);
        }
        return count;
    }

    private static void awaitPresencePosts(final int count) throws InterruptedException {
        for (int i = 0; i < 200 && StandInGame.LAUNCHER.requests("/presence").size() < count; i++) {
            Thread.sleep(10);
        }
        // The exact count is asserted, so a missing post and an extra post both fail.
        assertEquals(count, StandInGame.LAUNCHER.requests("/presence").size());
    }

    @Test
    void shuttingDownSavesTheChatHistory(@TempDir final Path game) throws IOException {
        final Path file = game.resolve(CHAT_FILE);
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"messages\": [{\"text\": \"<Alex> hi\", \"sender\": \"Alex\", \"sentAt\": 1}]}");
        final StandInProcess process = StandInProcess.start(game, List.of());
        process.send("join").await("joined flat world");
        // The file is deleted after joining, so whatever exists after quit can only have been
        // written by the shutdown.
        Files.delete(file);
        process.finish("quit");
        assertTrue(Files.readString(file).contains("<Alex> hi"));
    }
}
