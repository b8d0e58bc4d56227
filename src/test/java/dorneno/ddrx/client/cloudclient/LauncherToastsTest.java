package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.LauncherGame.LAUNCHER;
import static dorneno.ddrx.client.cloudclient.LauncherGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.toast.FriendRequestToast;
import dorneno.ddrx.client.toast.JoinRequestToast;
import dorneno.ddrx.client.toast.WorldInviteToast;

/**
 * Launcher notifications as toasts whose buttons post back, joining a friend's world from an invite,
 * answering a join request. Toast buttons take clicks only with the cursor free, so a screen is open.
 */
class LauncherToastsTest {
    /** The two buttons of the 220x58 launcher toasts, in toast coordinates. */
    private static final int ACCEPT_X = 100;
    /**
     * clickTopToast adds 640 minus the toast width, so on a 220-wide toast Reject is clicked at
     * screen x 640 - 220 + 170 = 590 and Accept at 520.
     */
    private static final int REJECT_X = 170;
    private static final int BUTTON_Y = 40;

    @BeforeEach
    void pollTheLauncher() {
        // Writing the transfer file turns the launcher polls on; the language field is left empty.
        LauncherGame.bridgeOn("{\"language\":\"\"}");
    }

    @AfterEach
    void restore() {
        LauncherGame.cleanUp();
    }

    /**
     * Waits up to ten seconds for a toast of that class, then returns the first such toast in the
     * manager's list.
     */
    private Toast waitForToast(final Class<? extends Toast> type) {
        tickUntil(type.getSimpleName(), () -> LauncherGame.hasToast(type));
        return Minecraft.getInstance().gui.toastManager().getToasts().stream().filter(type::isInstance).findFirst().orElseThrow();
    }

    @Test
    void friendRequestToastAcceptsThroughTheLauncher() {
        // The title screen keeps the cursor free, which toast buttons need before they take
        // clicks.
        LauncherGame.titleScreen();
        LauncherGame.drainNotificationsAndToasts();
        LAUNCHER.receiveFriendRequest("Pia");
        final Toast toast = waitForToast(FriendRequestToast.class);
        final String frame = StandInGame.run("frame");
        assertTrue(frame.contains("text: Friend request") && frame.contains("text: Pia wants to be your friend."), frame);

        assertEquals("Pia", LauncherGame.posted("/accept-request",
                () -> LauncherGame.clickTopToast(toast, ACCEPT_X, BUTTON_Y)).get("username").getAsString());
        assertTrue(LAUNCHER.friendsJson().toString().contains("\"name\":\"Pia\""));
        tickUntil("the request toast hides", () -> !LauncherGame.hasToast(FriendRequestToast.class));
    }

    @Test
    void acceptingAWorldInviteLeavesTheWorldAndConnectsToTheFriend() {
        StandInGame.run("join");
        LauncherGame.drainNotificationsAndToasts();
        LAUNCHER.addFriend("Kim", false);
        LAUNCHER.inviteToWorld("Kim", "Keep", 25570);
        final Toast toast = waitForToast(WorldInviteToast.class);
        final String frame = StandInGame.run("frame");
        assertTrue(frame.contains("text: Kim invited you to Keep."), frame);

        // Key 256 is Escape in GLFW; in a world it opens a screen, freeing the cursor so the
        // toast's Accept button takes the click.
        StandInGame.run("keypress 256");
        assertEquals("Kim", LauncherGame.posted("/accept-world-invite",
                () -> LauncherGame.clickTopToast(toast, ACCEPT_X, BUTTON_Y)).get("username").getAsString());
        // The launcher answers with a ready invite naming the host's port.
        tickUntil("the connect screen", () -> Minecraft.getInstance().gui.screen() instanceof ConnectScreen);
        // Accepting leaves the local world before connecting, so no level is loaded while the
        // connect screen shows.
        assertNull(Minecraft.getInstance().level);
        // The game connects over loopback to the port named in the invite, 25570 here.
        assertEquals(new ServerAddress("127.0.0.1", 25570), ((ConnectScreen) Minecraft.getInstance().gui.screen()).address());
        // Cancelling goes back to the title screen, not to the message shown while the world was left.
        StandInGame.run("keypress 256");
        assertTrue(Minecraft.getInstance().gui.screen() instanceof TitleScreen);
    }

    @Test
    void aCancelledWorldInviteClosesItsToast() {
        StandInGame.run("join");
        LauncherGame.drainNotificationsAndToasts();
        LAUNCHER.addFriend("Ada", false);
        LAUNCHER.inviteToWorld("Ada", "Fen", 25571);
        waitForToast(WorldInviteToast.class);

        // Once the launcher withdraws the invite, a later poll must take the open toast away
        // without any click.
        LAUNCHER.cancelInvite("Ada");
        tickUntil("the invite toast to close", () -> !LauncherGame.hasToast(WorldInviteToast.class));
        // The invite text must also be gone from a fresh frame, not only from the toast manager.
        assertFalse(StandInGame.run("frame").contains("Ada invited you"));
    }

    @Test
    void denyingAJoinRequestAnswersTheLauncher() {
        StandInGame.run("join");
        LauncherGame.drainNotificationsAndToasts();
        LAUNCHER.addFriend("Lou", false);
        LAUNCHER.requestJoin("Lou");
        final Toast toast = waitForToast(JoinRequestToast.class);

        // Escape again frees the cursor for the toast's Reject button.
        StandInGame.run("keypress 256");
        final JsonObject answer = LauncherGame.posted("/respond-join-request",
                () -> LauncherGame.clickTopToast(toast, REJECT_X, BUTTON_Y));
        assertEquals("Lou", answer.get("username").getAsString());
        // Reject was clicked, so the answer carries accept false.
        assertFalse(answer.get("accept").getAsBoolean());
        // A denied request must not be followed by an invite of Lou into the world.
        assertTrue(LAUNCHER.requests("/invite-to-world").stream().noneMatch(r -> r.body().contains("Lou")));
    }
}
