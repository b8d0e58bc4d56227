/*
 * Checks what the game tells the launcher about itself, and what it shows from the launcher's
 * roster. Presence posts are matched only after those counted before an action, since they arrive
 * in no set order. The badge tests turn launcher polling on, join a world, add a friend at the
 * launcher and wait until PresenceRosterIPC reports that friend online. They then read the name
 * through the renderer's extracted name tag or through the frame drawn while Tab is held.
 */
package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.LauncherGame.LAUNCHER;
import static dorneno.ddrx.client.cloudclient.LauncherGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.StandInGame;

import standin.launcher.StandInLauncher.Request;

/** Presence sent to the launcher, the launcher roster's badge on name tags and in the tab list. */
class PresenceTest {
    @AfterEach
    void restore() {
        LauncherGame.cleanUp();
    }

    /** Whether the launcher got that presence after its first {@code after} presence posts (posts are not ordered). */
    private static boolean presence(final int after, final String state, final boolean joinable) {
        // Skips the first after posts and accepts any later one whose state and joinable flag both
        // match, whatever its position.
        return LAUNCHER.requests("/presence").stream().skip(after).map(Request::json).anyMatch(
                body -> state.equals(body.get("state").getAsString()) && body.get("joinable").getAsBoolean() == joinable);
    }

    @Test
    void launcherSeesTheHostedWorldAndTheMenu() {
        // Counting before joining keeps an earlier presence post from satisfying the check.
        final int beforeJoin = LAUNCHER.requests("/presence").size();
        StandInGame.run("join meadow");
        // A hosted world is reported as singleplayer and joinable; the menu after leaving is
        // reported as not joinable.
        tickUntil("singleplayer presence", () -> presence(beforeJoin, "singleplayer", true));
        final int beforeLeave = LAUNCHER.requests("/presence").size();
        StandInGame.run("leave");
        tickUntil("menu presence", () -> presence(beforeLeave, "menu", false));
    }

    @Test
    void onlineFriendsWearTheBadgeBeforeTheirNameTag() {
        LauncherGame.bridgeOn("{\"language\":\"\"}");
        StandInGame.run("join");
        final UUID friend = UUID.fromString(LAUNCHER.addFriend("Nia", true));
        // The roster arrives through polling, so the test waits for it before rendering name tags.
        tickUntil("the roster", () -> PresenceRosterIPC.isOnline(friend));

        // An EntityRenderer with no overrides; the name tag comes from its own extractRenderState.
        final EntityRenderer<Entity, EntityRenderState> renderer = new EntityRenderer<>() { };
        final Minecraft mc = Minecraft.getInstance();
        // An online friend's name tag gains the private-use character U+E000 in front, while a
        // stranger's name stays unchanged.
        assertEquals("\uE000Nia", nameTag(renderer, new AbstractClientPlayer(mc.level, new GameProfile(friend, "Nia"))));
        assertEquals("Olaf", nameTag(renderer, new AbstractClientPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Olaf"))));

        LAUNCHER.setOnline("Nia", false);
        // Once the launcher marks Nia offline, a later poll must drop her from the roster, and her
        // tag loses the badge.
        tickUntil("the roster without Nia", () -> !PresenceRosterIPC.isOnline(friend));
        assertEquals("Nia", nameTag(renderer, new AbstractClientPlayer(mc.level, new GameProfile(friend, "Nia"))));
    }

    @Test
    void anOnlineFriendsTabListEntryWearsTheBadge() {
        LauncherGame.bridgeOn("{\"language\":\"\"}");
        StandInGame.run("join");
        final UUID friend = UUID.fromString(LAUNCHER.addFriend("Tove", true));
        tickUntil("the roster", () -> PresenceRosterIPC.isOnline(friend));
        final Minecraft mc = Minecraft.getInstance();
        // Tab list entries are added straight to the connection: the friend and a stranger, each
        // with latency 0.
        mc.getConnection().addPlayerInfo(new PlayerInfo(new GameProfile(friend, "Tove"), 0));
        mc.getConnection().addPlayerInfo(new PlayerInfo(new GameProfile(UUID.randomUUID(), "Olaf"), 0));

        // The key press and the frame run in one call, so the frame is drawn while Tab is still
        // held.
        final String held = StandInGame.run("keypress " + GLFW.GLFW_KEY_TAB, "frame");
        assertTrue(held.contains("text: \uE000Tove\n"), held);
        assertTrue(held.contains("text: Olaf\n"), held);
        // One tick later with no key held, Tove is not drawn, so the earlier checks came from the
        // held key.
        assertFalse(StandInGame.run("tick 1", "frame").contains("Tove"), "tab list drawn without the key");
    }

    private static String nameTag(final EntityRenderer<Entity, EntityRenderState> renderer, final Entity entity) {
        final EntityRenderState state = new EntityRenderState();
        renderer.extractRenderState(entity, state, 0.0f);
        // getString turns the name tag Component into plain text, badge character included.
        return state.nameTag.getString();
    }
}
