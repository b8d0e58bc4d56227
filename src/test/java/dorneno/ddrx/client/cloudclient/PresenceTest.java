package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.LauncherGame.LAUNCHER;
import static dorneno.ddrx.client.cloudclient.LauncherGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;

import standin.launcher.StandInLauncher.Request;

/** J80 presence sent to the launcher, J81 the launcher roster's badge on name tags. */
class PresenceTest {
    @AfterEach
    void restore() {
        LauncherGame.cleanUp();
    }

    /** Whether the launcher got that presence after its first {@code after} presence posts (posts are not ordered). */
    private static boolean presence(final int after, final String state, final boolean joinable) {
        return LAUNCHER.requests("/presence").stream().skip(after).map(Request::json).anyMatch(
                body -> state.equals(body.get("state").getAsString()) && body.get("joinable").getAsBoolean() == joinable);
    }

    @Test
    void launcherSeesTheHostedWorldAndTheMenu() {
        final int beforeJoin = LAUNCHER.requests("/presence").size();
        StandInGame.run("join meadow");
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
        tickUntil("the roster", () -> PresenceRosterIPC.isOnline(friend));

        final EntityRenderer<Entity, EntityRenderState> renderer = new EntityRenderer<>() { };
        final Minecraft mc = Minecraft.getInstance();
        assertEquals("\uE000Nia", nameTag(renderer, new AbstractClientPlayer(mc.level, new GameProfile(friend, "Nia"))));
        assertEquals("Olaf", nameTag(renderer, new AbstractClientPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Olaf"))));

        LAUNCHER.setOnline("Nia", false);
        tickUntil("the roster without Nia", () -> !PresenceRosterIPC.isOnline(friend));
        assertEquals("Nia", nameTag(renderer, new AbstractClientPlayer(mc.level, new GameProfile(friend, "Nia"))));
    }

    private static String nameTag(final EntityRenderer<Entity, EntityRenderState> renderer, final Entity entity) {
        final EntityRenderState state = new EntityRenderState();
        renderer.extractRenderState(entity, state, 0.0f);
        return state.nameTag.getString();
    }
}
