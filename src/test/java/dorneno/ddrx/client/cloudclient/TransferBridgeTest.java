/*
 * Drives the launcher transfer file end to end. A JSON written through LauncherGame.bridgeOn sets
 * the UI language and the friend-online notification switch. A language change made in the game is
 * written back into the same file. The switch then suppresses friend-online toasts while other
 * toasts still appear. The language in force before the test is saved so that restore can put it
 * back.
 */
package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.LauncherGame.LAUNCHER;
import static dorneno.ddrx.client.cloudclient.LauncherGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.Toast;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.DorneNoLanguage;
import dorneno.ddrx.client.config.LanguageSwitcher;
import dorneno.ddrx.client.toast.FriendRequestToast;
import dorneno.ddrx.client.toast.PlayerHeadInfoToast;

/** The transfer file the launcher writes into the game folder. */
class TransferBridgeTest {
    /**
     * Captured after the title screen is up and before the bridge changes the language; restore
     * reapplies it.
     */
    private String languageBefore;

    @AfterEach
    void restore() {
        LauncherGame.cleanUp();
        LanguageSwitcher.apply(Minecraft.getInstance(), DorneNoLanguage.fromCode(languageBefore), null);
    }

    @Test
    void transferFileSetsTheLanguageAndNotificationsAndIsWrittenBackOnSave() throws Exception {
        LauncherGame.titleScreen();
        languageBefore = ConfigManager.get().uiLanguage;
        LauncherGame.bridgeOn("{\"language\":\"de\",\"notify_friend_online\":false}");
        assertTrue(CloudClientBridge.isActive());
        // One tick lets the bridge apply the file before the config is read.
        StandInGame.run("tick 1");
        assertEquals(DorneNoLanguage.GERMAN.code(), ConfigManager.get().uiLanguage);
        final String settings = StandInGame.run("config", "frame");
        assertTrue(settings.contains("text: DorneNo-Einstellungen"), settings);

        // The player picks English in the settings: the launcher reads it back from the file.
        LanguageSwitcher.apply(Minecraft.getInstance(), DorneNoLanguage.ENGLISH, null);
        // The file is parsed again after the switch to English. notify_friend_online staying false
        // shows that the write keeps keys it did not change.
        final JsonObject written = JsonParser.parseString(Files.readString(CloudClientBridge.transferPath())).getAsJsonObject();
        assertEquals("en", written.get("language").getAsString());
        assertFalse(written.get("notify_friend_online").getAsBoolean());

        // Friend-online toasts are off; other notifications still show.
        mc().gui.setScreen(null);
        // Toasts left from earlier steps are drained, so the loop below sees only toasts from this
        // step.
        LauncherGame.drainNotificationsAndToasts();
        // Nora is added offline and then set online, which is the event a friend-online toast
        // would come from.
        LAUNCHER.addFriend("Nora", false);
        LAUNCHER.setOnline("Nora", true);
        LAUNCHER.receiveFriendRequest("Otto");
        // The toast for Otto's request is awaited as evidence that the launcher's events reached
        // the game. By then, no PlayerHeadInfoToast may be present.
        tickUntil("the friend request toast", () -> LauncherGame.hasToast(FriendRequestToast.class));
        for (final Toast toast : mc().gui.toastManager().getToasts()) {
            assertFalse(toast instanceof PlayerHeadInfoToast, "a friend-online toast was shown");
        }
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }
}
