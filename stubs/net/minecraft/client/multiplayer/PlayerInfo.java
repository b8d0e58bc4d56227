// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;
    private final int latency;

    public PlayerInfo(GameProfile profile, int latency) {
        this.profile = profile;
        this.latency = latency;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /**
     * Always the default skin for the profile id, unlike the game, which uses the profile's
     * downloaded skin once loaded.
     */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(profile.id());
    }

    public int getLatency() {
        return latency;
    }
}
