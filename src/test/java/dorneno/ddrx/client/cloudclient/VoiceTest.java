package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.LauncherGame.LAUNCHER;
import static dorneno.ddrx.client.cloudclient.LauncherGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.Toast;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.Screens;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.toast.VoiceCallToast;

/**
 * The voice module switched on from the browser, its HUD, an incoming call accepted from its toast, and the
 * walkie-talkie key (V).
 */
class VoiceTest {
    private ModuleConfig voice;

    @AfterEach
    void restore() {
        // Still null if the test failed before reading the module.
        if (voice != null) {
            voice.enabled = false;
        }
        LauncherGame.cleanUp();
    }

    private static boolean hud(final String text) {
        // The trailing newline makes the match exact, so "Voice" does not match a longer line that
        // starts with it.
        return StandInGame.run("frame").contains("text: " + text + "\n");
    }

    @Test
    void anAcceptedCallShowsOnTheHudAndTheWalkieKeyIsSent() {
        LauncherGame.bridgeOn("{\"language\":\"\"}");
        // Switched on from the browser: its tile needs the launcher's voice state, polled while the module is off.
        voice = OverlayModuleRegistry.byId("voice").config();
        tickUntil("the voice state", () -> OverlayModuleRegistry.byId("voice").availability().isAvailable());
        LauncherGame.titleScreen();
        Screens.press("Mods");
        Screens.click(320, 46);
        StandInGame.run("type voice");
        Screens.click("Voice Chat");
        assertTrue(voice.enabled);
        StandInGame.run("join");
        tickUntil("the voice HUD", () -> hud("Voice"));

        // After draining, the first toast is the call's.
        LauncherGame.drainNotificationsAndToasts();
        LAUNCHER.incomingCall("Max");
        tickUntil("the call toast", () -> LauncherGame.hasToast(VoiceCallToast.class));
        final Toast toast = Minecraft.getInstance().gui.toastManager().getToasts().getFirst();
        // Accept, with the pause menu open so the cursor is free.
        StandInGame.run("keypress 256");
        // Clicking the toast must post a join action to the launcher.
        assertEquals("join", LauncherGame.posted("/voice/join", () -> LauncherGame.clickTopToast(toast, 100, 40))
                .get("action").getAsString());
        StandInGame.run("keypress 256");
        tickUntil("the call on the HUD", () -> hud("Call \u00b7 2"));

        // Held for one tick, then let go.
        final int before = walkie().size();
        StandInGame.run("key key.dorneno.walkie_talkie", "tick 2");
        tickUntil("walkie pressed and released", () -> walkie().size() >= before + 2);
        // The press sends held true and the release sends held false, in that order.
        assertEquals(List.of(true, false), walkie().subList(before, before + 2));
    }

    private static List<Boolean> walkie() {
        return LAUNCHER.requests("/voice/walkie").stream().map(r -> r.json().get("held").getAsBoolean()).toList();
    }
}
