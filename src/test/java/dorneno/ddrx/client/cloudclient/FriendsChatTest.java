package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.LauncherGame.LAUNCHER;
import static dorneno.ddrx.client.cloudclient.LauncherGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.gui.FriendsChatScreen;
import dorneno.ddrx.client.gui.Screens;

/** Friends chat. */
class FriendsChatTest {
    @AfterEach
    void leave() {
        LauncherGame.cleanUp();
    }

    /** Whether a frame draws the text in the thread column, right of the conversation list (which ends at x 180). */
    private static boolean inThread(final String text) {
        StandInGame.run("frame");
        return LauncherGame.drawn(drawn -> drawn.text().equals(text) && drawn.x() > 180) != null;
    }

    /** Clicks that name's row in the conversation list, left of the thread column. */
    private static void openConversation(final String name) {
        final var row = LauncherGame.scrollTo(name, text -> text.x() < 180, 100, 200);
        StandInGame.run("click " + (row.x() + 3) + " " + (row.y() + 3));
    }

    @Test
    void chatShowsTheThreadSendsWhatIsTypedAndAGroupMenuTargetsAMember() {
        final String conversation = LAUNCHER.sendChatFrom("Tess", "Hello from Tess");
        Minecraft.getInstance().gui.setScreen(new FriendsChatScreen(null));
        // Tess's row in the conversation list.
        openConversation("Tess");
        tickUntil("the thread", () -> inThread("Hello from Tess"));

        // The composer runs along the bottom of the thread column.
        final JsonObject sent = LauncherGame.posted("/chat/send",
                () -> StandInGame.run("click 260 333", "type Hi Tess", "keypress 257"));
        assertEquals(conversation, sent.get("conversation_id").getAsString());
        assertEquals("Hi Tess", sent.get("body").getAsString());
        assertEquals("Hi Tess", LAUNCHER.chatHistory(conversation).getLast().get("body").getAsString());
        tickUntil("the sent message in the thread", () -> inThread("Hi Tess"));

        // A group made from Tess's thread (the group button over the list) opens; its ⋯ menu targets Tess, not the player.
        StandInGame.run("click 165 51", "type Trip");
        Screens.click("Create");
        tickUntil("the group's thread", () -> inThread("Group"));
        StandInGame.run("click 610 53");
        assertEquals("Tess", LauncherGame.posted("/remove-friend", () -> Screens.click("Remove friend"))
                .get("username").getAsString());
    }

    @Test
    void aFirstMessageToAFriendOpensTheNewThreadAndAReplyIsSentAsANewMessage() {
        LAUNCHER.addFriend("Nell", true);
        Minecraft.getInstance().gui.setScreen(new FriendsChatScreen(null));
        openConversation("Nell");
        final JsonObject sent = LauncherGame.posted("/chat/send",
                () -> StandInGame.run("click 260 333", "type Hi Nell", "keypress 257"));
        assertEquals("Nell", sent.get("peer").getAsString());
        tickUntil("the sent message in the new thread", () -> inThread("Hi Nell"));

        // A reply to the selected message is sent as a new message; the selected one stays as it was.
        final var bubble = LauncherGame.drawn(text -> text.text().equals("Hi Nell") && text.x() > 180);
        StandInGame.run("click " + (bubble.x() + 3) + " " + (bubble.y() + 3), "frame");
        Screens.click("Reply");
        assertEquals("@Player Thanks", LauncherGame.posted("/chat/send",
                () -> StandInGame.run("type Thanks", "keypress 257")).get("body").getAsString());
    }

    @Test
    void forwardSendsTheSelectedMessageToTheConversationClickedNext() {
        LAUNCHER.sendChatFrom("Pia", "Hi from Pia");
        LAUNCHER.sendChatFrom("Ugo", "Look at this");
        final String target = LAUNCHER.sendChatFrom("Yara", "Hi from Yara");
        Minecraft.getInstance().gui.setScreen(new FriendsChatScreen(null));
        openConversation("Ugo");
        tickUntil("the thread", () -> inThread("Look at this"));
        final var bubble = LauncherGame.drawn(text -> text.text().equals("Look at this") && text.x() > 180);
        StandInGame.run("click " + (bubble.x() + 3) + " " + (bubble.y() + 3), "frame");

        final JsonObject forwarded = LauncherGame.posted("/chat/forward", () -> {
            Screens.click("Forward");
            openConversation("Yara");
        });
        assertEquals(target, forwarded.get("target_conversation_id").getAsString());
    }
}
