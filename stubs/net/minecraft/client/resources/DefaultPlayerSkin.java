// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final PlayerSkin STEVE = new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"), false);
    private static final PlayerSkin ALEX = new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/slim/alex.png"), true);

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin getDefaultSkin() {
        return STEVE;
    }

    /** The same UUID always gets the same of the two default skins. */
    public static PlayerSkin get(UUID id) {
        // Two skins only; the game picks from more.
        return (id.hashCode() & 1) == 0 ? STEVE : ALEX;
    }
}
