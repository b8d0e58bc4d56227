package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.LauncherGame.LAUNCHER;
import static dorneno.ddrx.client.cloudclient.LauncherGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.server.IntegratedServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.gui.FriendsScreen;

import standin.launcher.StandInLauncher.Request;

/** The friends list and its actions, inviting a friend into the hosted world, asking to join. */
class FriendsTest {
    @AfterEach
    void leave() {
        LauncherGame.cleanUp();
    }

    /** Opens the Friends screen and waits until the launcher's list is drawn with that text in view. */
    private static void openFriendsShowing(final String text) {
        Minecraft.getInstance().gui.setScreen(new FriendsScreen(null));
        // The condition accepts any position, but scrollTo still requires the text above y 320,
        // scrolling the list under 300,200 until it appears.
        LauncherGame.scrollTo(text, t -> true, 300, 200);
    }

    /**
     * Returns the "username" field of the first POST to that path made after the action; tickUntil
     * fails the test if none arrives within ten seconds.
     */
    private static String username(final String path, final Runnable action) {
        return LauncherGame.posted(path, action).get("username").getAsString();
    }

    @Test
    void friendsListShowsFriendsAndRequestsAndSendsItsActions() {
        LAUNCHER.addFriend("Abe", true);
        LAUNCHER.receiveFriendRequest("Rhea");
        openFriendsShowing("Abe");
        final String friends = StandInGame.run("frame");
        assertTrue(friends.contains("text: Online"), friends);

        openFriendsShowing("Rhea");
        final String requests = StandInGame.run("frame");
        assertTrue(requests.contains("text: Friend requests") && requests.contains("text: Request pending"), requests);
        // clickLabelInRow takes the "Accept" label drawn level with or at most 30 pixels below
        // Rhea's name, so Rhea's own button is clicked.
        assertEquals("Rhea", username("/accept-request", () -> LauncherGame.clickLabelInRow("Accept", "Rhea")));

        // Typing a name into the field and pressing Enter sends a friend request.
        assertEquals("Sam", username("/send-request", () -> StandInGame.run("click 40 50", "type Sam", "keypress 257")));
        // The request counts as sent only once the launcher's friends JSON lists Sam under
        // "outgoing", which can take several polls.
        tickUntil("Sam among the sent requests", () -> LAUNCHER.friendsJson().getAsJsonArray("outgoing").toString()
                .contains("Sam"));
    }

    @Test
    void aFriendWithAFlagGivenAsANumberIsStillListed() {
        // Abe's online flag is the number 1 and Bo's is a boolean; both entries must still parse
        // into the list, and the first must read as online.
        final FriendsLauncherIPC.FriendsStatus status = FriendsLauncherIPC.parseStatus(
                "{\"friends\":[{\"name\":\"Abe\",\"online\":1},{\"name\":\"Bo\",\"online\":false}]}");
        assertEquals(List.of("Abe", "Bo"), status.friends().stream().map(FriendsLauncherIPC.FriendEntry::displayName).toList());
        assertTrue(status.friends().get(0).online);
    }

    @Test
    void theAddButtonOverAScrolledListSendsTheRequest() {
        // Seven friends make the list taller than its view, so it can be scrolled.
        for (int i = 0; i < 7; i++) {
            LAUNCHER.addFriend("Pal" + i, true);
        }
        openFriendsShowing("Pal6");
        // Eight scrolls of 3 and then one of -2 leave the list scrolled below its top; the wait
        // lets it settle before the Add button is clicked.
        StandInGame.run("scroll 300 200 3", "scroll 300 200 3", "scroll 300 200 3", "scroll 300 200 3", "scroll 300 200 3",
                "scroll 300 200 3", "scroll 300 200 3", "scroll 300 200 3", "scroll 300 200 -2", "wait 800");
        // Two notches down, the first friend's Call button lies under the Add button, scrolled out of the list's view.
        assertEquals("Tom", username("/send-request", () -> StandInGame.run("click 40 50", "type Tom", "click 580 51")));
        tickUntil("the answer's toast", () -> LauncherGame.hasToast(SystemToast.class));
        // These friends are removed at the launcher by hand, since cleanUp does not clear the
        // roster and later tests would see the rows.
        for (int i = 0; i < 7; i++) {
            LAUNCHER.removeFriend("Pal" + i);
        }
    }

    @Test
    void inviteOpensTheHostedWorldToLanAndInvitesOnceTheLauncherKnowsThePort() {
        StandInGame.run("join castle");
        LAUNCHER.addFriend("Ada", true);
        openFriendsShowing("Ada");
        // Inviting from a hosted world must first publish it to LAN; the launcher is then expected
        // to know that port and the world's name.
        assertEquals("Ada", username("/invite-to-world", () -> LauncherGame.clickLabelInRow("Invite", "Ada")));

        final IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        assertTrue(server.isPublished());
        assertEquals(server.getPort(), LAUNCHER.lanPort());
        assertEquals("castle", LAUNCHER.lanWorldName());
        final List<Request> order = LAUNCHER.requests().stream()
                .filter(r -> r.path().equals("/lan") || r.path().equals("/invite-to-world")).toList();
        // Among the /lan and /invite-to-world posts in arrival order, the second to last must be
        // /lan, so the LAN post precedes the last invite.
        assertEquals("/lan", order.get(order.size() - 2).path());
    }

    @Test
    void askingToJoinAJoinableFriendPostsTheRequest() {
        LAUNCHER.addFriend("Ali", true);
        // Ali is set as joinable in singleplayer, the state in which the row offers "Ask to join".
        LAUNCHER.setPresence("Ali", "singleplayer", "", true);
        openFriendsShowing("Ali");
        assertEquals("Ali", username("/request-join", () -> LauncherGame.clickLabelInRow("Ask to join", "Ali")));
    }
}
